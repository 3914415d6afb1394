/*
 * Shows the refresh menu item again. ApplyCountRequestListener posts this 200 ms after a
 * successful request and reaches the activity through its ctx field.
 */
package com.dalvinix.groupchat.activity;

import com.dalvinix.groupchat.view.MenuBadgeUtil;

class MenuRefreshRunnable implements Runnable {
private final ApplyCountRequestListener parent;

MenuRefreshRunnable(ApplyCountRequestListener parent) {
    this.parent = parent;
}

@Override
public void run() {
    MenuBadgeUtil.show(parent.ctx.mRefreshMenu);
}
}
