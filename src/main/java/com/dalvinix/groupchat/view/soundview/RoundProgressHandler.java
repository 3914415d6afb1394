/*
 * Steps RoundProgressLayout's shared progress through three message codes: 1 ticks, 0 completes, 2
 * stops playback.
 */
package com.dalvinix.groupchat.view.soundview;

import android.os.Handler;
import android.os.Message;

final class RoundProgressHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Fills the bar to its maximum, then queues the stop 200 ms later so the full bar
            // stays visible briefly. Message 2 is sent even with no playing layout.
            case 0:
                if (RoundProgressLayout.playingLayout != null) {
                    RoundProgressLayout.updateProgress(RoundProgressLayout.playingLayout.progressBar.getMax());
                }
                RoundProgressLayout.progressHandler.sendEmptyMessageDelayed(2, 200L);
                break;
            // Each tick adds 50 to playPosition and queues the next tick 50 ms later. For example,
            // 40 ticks move playPosition from 0 to 2000. The chain continues until message 1 is
            // removed, as PlaybackCompleteListener does.
            case 1:
                RoundProgressLayout.playPosition += 50;
                RoundProgressLayout.updateProgress(RoundProgressLayout.playPosition);
                RoundProgressLayout.progressHandler.sendEmptyMessageDelayed(1, 50L);
                break;
            case 2:
                RoundProgressLayout.stopPlayback();
                break;
        }

    }
}
