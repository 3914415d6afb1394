/*
 * Fully frees a finished MediaPlayer by stopping, resetting and releasing it, then calls
 * RoundProgressLayout.startPlayback.
 */
package com.dalvinix.groupchat.view.soundview;

import android.media.MediaPlayer;

final class PlayerReleaseListener implements MediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(
            MediaPlayer player) {
        player.stop();
        player.reset();
        player.release();
        RoundProgressLayout.startPlayback();
    }
}
