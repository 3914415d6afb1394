/*
 * While the effect player is playing, sends message 1 to its handler and reschedules the player's
 * progressTicker, which the constructor sets to this poller, every 100 ms; it stops once playback
 * ends.
 */
package com.dalvinix.groupchat.audio;

final class PositionPoller implements Runnable {
    final SoundEffectPlayer player;

    PositionPoller(SoundEffectPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.mediaPlayer != null && this.player.mediaPlayer.isPlaying()) {
            this.player.handler.sendEmptyMessage(1);
            this.player.handler.postDelayed(this.player.progressTicker, 100);
        }
    }
}
