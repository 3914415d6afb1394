/*
 * When playback ends, pending 50 ms progress ticks (message 1) are removed and message 0 fills the
 * bar, then stops playback 200 ms later.
 */
package com.dalvinix.groupchat.view.soundview;

import android.media.MediaPlayer;

/**
 * 播放完成监听
 */
final class PlaybackCompleteListener implements MediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(MediaPlayer mp) {
        RoundProgressLayout.progressHandler.removeMessages(1);
        RoundProgressLayout.progressHandler.sendEmptyMessage(0);
    }
}
