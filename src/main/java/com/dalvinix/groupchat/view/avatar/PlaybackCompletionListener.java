/*
 * When a clip ends, cancels the countdown ticks, posts a stop message to the handler and stops
 * playback at once, resetting the shared player and controls.
 */
package com.dalvinix.groupchat.view.avatar;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    PlaybackCompletionListener() {
    }

    public final void onCompletion(MediaPlayer player) {
        GroupHeadView.handler.removeMessages(1);
        GroupHeadView.handler.sendEmptyMessage(0);
        GroupHeadView.stopPlayback();
    }
}
