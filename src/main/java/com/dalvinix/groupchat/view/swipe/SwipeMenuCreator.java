/*
 * Callback to which SwipeMenuAdapter hands each new row's empty menu to fill.
 */
package com.dalvinix.groupchat.view.swipe;

/**
 * Fills the menu of each list row when the row is first made.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
