/*
 * Drives the voice playback controls from the main-thread handler: message 0 stops playback, and
 * message 1 refreshes the countdown and reposts itself every 50 ms until stopPlayback removes it.
 */
package com.dalvinix.groupchat.view.avatar;

import android.os.Handler;
import android.os.Message;

final class GroupHeadHandler extends Handler {
    GroupHeadHandler() {
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                GroupHeadView.stopPlayback();
                break;
            case 1:
                if (GroupHeadView.playingView != null) {
                    // remaining seconds, rounded
                    int time = (((GroupHeadView.player.getDuration() - GroupHeadView.player.getCurrentPosition()) + 500) / 1000);
                    GroupHeadView.playingView.timeView.setText(time + "\"");
                }
                GroupHeadView.handler.sendEmptyMessageDelayed(1, 50);
                break;
        }
    }
}
