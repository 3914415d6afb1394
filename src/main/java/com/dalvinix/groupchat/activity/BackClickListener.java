/*
 * Sends a tap on the action bar's home view to the activity's onBackPressed, so it acts like the
 * back key.
 */
package com.dalvinix.groupchat.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    private final ForumResponseActivity ctx;

    BackClickListener(ForumResponseActivity ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onClick(View v) {
        ctx.onBackPressed();
    }
}
