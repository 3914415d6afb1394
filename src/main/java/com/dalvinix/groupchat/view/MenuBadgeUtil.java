/*
 * Fills a badge menu item's action view according to its style's mode, routes clicks on that view
 * to the activity's option handling, and toggles the item's visibility. The view IDs looked up
 * must exist in the layout that BadgeStyle pairs with the mode, because MenuBadgeBuilder set that
 * layout as the action view.
 */
package com.dalvinix.groupchat.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.Logger;

public final class MenuBadgeUtil {

    /**
     * 更新角标文字和背景
     * 
     * @param activity 上下文
     * @param menuItem 标准
     * @param badgeValues 角标描述
     */
    public static void updateBadge(Activity activity, MenuItem menuItem, Drawable currentImage,
        BadgeStyle style, String badgeValues) {
        // The action view must be non-null, as MenuBadgeBuilder.build ensures, because every mode
        // ends by setting a click listener on it.
        View actionView = menuItem.getActionView();
        Logger.logDebug("TAG", "Menu update "+menuItem.hashCode()+ "  badgeValues  " + badgeValues);

        if (style.getMode() == BadgeMode.DEFAULT) {
            // Below API 16 setBackground is unavailable, so the older setBackgroundDrawable is
            // used instead.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ((ImageView) actionView.findViewById(R.id.menu_badge_icon)).setBackgroundDrawable(currentImage);
            } else {
                ((ImageView) actionView.findViewById(R.id.menu_badge_icon)).setBackground(currentImage);
            }

            TextView textBadge = ((TextView) actionView.findViewById(R.id.menu_badge_text));
            // When ToolHelper reports the value as zero or empty, the text view is hidden rather
            // than shown with the badge background.
            if (ToolHelper.isZeroOrEmpty(badgeValues)) {
                textBadge.setVisibility(View.GONE);
            } else {
                textBadge.setVisibility(View.VISIBLE);
                textBadge.setText(badgeValues);
                textBadge.setBackgroundResource(style.getBackgroundRes());
            }

        } else if (style.getMode() == BadgeMode.LARGE) {
            TextView textBadge = ((TextView) actionView.findViewById(R.id.menu_badge_button));
            textBadge.setText(badgeValues);
            textBadge.setBackgroundResource(style.getBackgroundRes());
        } else if (style.getMode() == BadgeMode.TEXT) {
            TextView textView = ((TextView) actionView.findViewById(R.id.menu_badge_text));
            textView.setText(badgeValues);
        }

        // A custom action view does not trigger the menu's own selection, so clicks are forwarded
        // to onOptionsItemSelected by hand.
        actionView.setOnClickListener(new MenuItemClickListener(activity, menuItem));
        // Each update also makes the item visible, undoing any earlier hide.
        menuItem.setVisible(true);
    }

    /**
     * 隐藏指定标准
     * 
     * @param menuItem 标准
     */
    public static void hide(MenuItem menuItem) {
        // Null items are ignored, so callers can pass an item that was not found.
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    /**
     * 显示指定标准
     * 
     * @param menuItem 标准
     */
    public static void show(MenuItem menuItem) {
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
    }

}
