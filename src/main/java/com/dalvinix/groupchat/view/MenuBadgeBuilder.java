/*
 * Collects the menu, activity, title and optional IDs through chained setters. build then adds one
 * item, inflates the style's layout as the item's action view, and hands the item to MenuBadgeUtil
 * to fill in the badge. setMenu must be called before build. The activity is needed too, since
 * clicks on the badge are dispatched through it.
 */
package com.dalvinix.groupchat.view;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

public final class MenuBadgeBuilder {
    private Menu menu;
    private Activity activity;
    private Integer groupId;
    private Integer itemId;
    private Integer order;
    private String title;

    private Integer showAsAction;

    public MenuBadgeBuilder() {
    }

    /**
     * 创建标准图片并显示
     * 
     * @param style 角标类型
     * @param badgeValues 角标描述
     * @return 标准
     */
    public final Menu build(BadgeStyle style, String badgeValues) {
        MenuItem menuItem;
        // All three IDs must be set, as withDefaults does; otherwise the item is added by title
        // alone with the menu's default group, ID and order.
        if (groupId != null && itemId != null && order != null) {
            menuItem = menu.add(groupId, itemId, order, title);
        } else {
            menuItem = menu.add(title);
        }

        if (showAsAction != null) {
            menuItem.setShowAsAction(showAsAction);
        }

        menuItem.setActionView(style.getLayoutRes());
        // No current image is passed, so for DEFAULT styles the icon's background is set to null.
        MenuBadgeUtil.updateBadge(activity, menuItem, null, style, badgeValues);
        return menu;
    }

    /**
     * 将分类、ID设置为默认
     * 
     * @return 自身
     */
    public final MenuBadgeBuilder withDefaults() {
        // Group 0, item 1, order 1, which fills all three IDs that build checks.
        this.groupId = 0;
        this.itemId = 1;
        this.order = 1;
        return this;
    }
    /**
     * 设置
     * 
     * @param activity 上下文
     * @return 自身
     */
    public final MenuBadgeBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public final MenuBadgeBuilder setMenu(Menu menu) {
        this.menu = menu;
        return this;
    }

    public final MenuBadgeBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public final MenuBadgeBuilder showAlways() {
        this.showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
        return this;
    }

}
