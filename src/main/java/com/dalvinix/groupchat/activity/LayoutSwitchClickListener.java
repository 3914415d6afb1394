/*
 * Each tap of the switch button flips mLayoutMode and then applies it, moving between the map and
 * the grid.
 */
package com.dalvinix.groupchat.activity;

import android.view.View;

class LayoutSwitchClickListener implements View.OnClickListener {
    private final ForumResponseActivity ctx;

    LayoutSwitchClickListener(ForumResponseActivity ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onClick(View v) {
        ctx.mLayoutMode = !ctx.mLayoutMode;
        ctx.switchActionMode(ctx.mLayoutMode);
    }
}
