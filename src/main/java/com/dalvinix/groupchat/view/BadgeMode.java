/*
 * Badge display modes; BadgeStyle pairs each with drawables and layouts.
 */
package com.dalvinix.groupchat.view;

public enum BadgeMode {

    DEFAULT(1), LARGE(2), PROGRESS(3), TEXT(4);

    private int value;

    BadgeMode(int value)
    {
        this.value = value;
    }

}
