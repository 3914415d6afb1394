/*
 * Bundles a badge mode with the background drawable and the action-view layout that
 * MenuBadgeBuilder and MenuBadgeUtil use to render a menu badge.
 */
package com.dalvinix.groupchat.view;

import com.dalvinix.groupchat.R;

public enum BadgeStyle {

    RED(BadgeMode.DEFAULT, R.drawable.menu_red_badge, R.layout.menu_badge),

    LARGE(BadgeMode.LARGE, R.drawable.menu_blue_badge_large, R.layout.menu_large),

    /**
     * PROGRESS and TEXT carry 0 as background; MenuBadgeUtil reads the background only for DEFAULT
     * and LARGE modes.
     */
    PROGRESS(BadgeMode.PROGRESS, 0, R.layout.menu_progress),
    TEXT(BadgeMode.TEXT, 0, R.layout.menu_text);

    private BadgeMode mode;
    private int backgroundRes;
    private int layoutRes;

    BadgeStyle(BadgeMode mode, int backgroundRes, int layoutRes)
    {
        this.mode = mode;
        this.backgroundRes = backgroundRes;
        this.layoutRes = layoutRes;
    }

    public final BadgeMode getMode()
    {
        return mode;
    }

    public final int getBackgroundRes()
    {
        return backgroundRes;
    }

    public final int getLayoutRes()
    {
        return layoutRes;
    }
}
