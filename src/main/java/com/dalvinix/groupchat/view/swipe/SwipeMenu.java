/*
 * Ordered list of SwipeMenuItem together with the Context they were made for; SwipeMenuLayout
 * turns each item into one button, in this order.
 */
package com.dalvinix.groupchat.view.swipe;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown behind one list row, from left to right.
 */
public class SwipeMenu {
    private Context context;
    private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
