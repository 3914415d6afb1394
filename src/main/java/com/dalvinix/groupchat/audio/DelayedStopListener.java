/*
 * Reacts to the end of a voice clip by posting a StopRunnable to the player's handler 500 ms
 * later, which stops playback.
 */
package com.dalvinix.groupchat.audio;

import android.media.MediaPlayer;

final class DelayedStopListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayer player;

    DelayedStopListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        this.player.handler.postDelayed(new StopRunnable(this), 500);
    }
}
