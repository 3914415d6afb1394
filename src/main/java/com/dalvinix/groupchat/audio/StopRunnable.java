/*
 * Runs 500 ms after a voice clip completes: it cancels the progress ticker and stops the player,
 * which resets the state, the views and the caller's callback.
 */
package com.dalvinix.groupchat.audio;

final class StopRunnable implements Runnable {
    final DelayedStopListener listener;

    StopRunnable(DelayedStopListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.player.handler.removeCallbacks(this.listener.player.progressTicker);
        this.listener.player.stopPlayback();
    }
}
