/*
 * Frees the one-off auto_play MediaPlayer when it finishes, then starts the actual voice clip via
 * prepareAndPlay().
 */
package com.dalvinix.groupchat.audio;

import android.media.MediaPlayer;

final class ReplayListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayer player;

    ReplayListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        mp.stop();
        mp.reset();
        mp.release();
        this.player.prepareAndPlay();
    }
}
