/*
 * Adds 80 ms to AudioPlayer.position per tick while playing, redraws, and reposts itself every 80
 * ms until removed, so 25 ticks give 2000. The first tick after a start only switches the state to
 * STATE_PLAYING.
 */
package com.dalvinix.groupchat.audio;

final class ProgressTicker implements Runnable {
    final AudioPlayer player;

    ProgressTicker(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.state == AudioPlayer.STATE_PLAYING) {
            this.player.position = this.player.position + 80;
        }
        this.player.updateViews(AudioPlayer.STATE_PLAYING);
        this.player.handler.postDelayed(this.player.progressTicker, 80);
    }
}
