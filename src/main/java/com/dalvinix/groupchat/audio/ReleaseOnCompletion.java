package com.dalvinix.groupchat.audio;

import android.media.MediaPlayer;

final class ReleaseOnCompletion implements MediaPlayer.OnCompletionListener {
    final SoundEffectPlayer player;

    ReleaseOnCompletion(SoundEffectPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Resets the shared player after a one-shot sound and gives up the audio focus requested
        // in play().
        this.player.mediaPlayer.stop();
        this.player.mediaPlayer.reset();
        if (this.player.audioManager != null) {
            this.player.audioManager.abandonAudioFocus(null);
        }
    }
}
