package com.dalvinix.groupchat.audio;

import android.media.MediaPlayer;

final class ReleaseOnCompletion implements MediaPlayer.OnCompletionListener {
    final SoundEffectPlayer player;

    ReleaseOnCompletion(SoundEffectPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Resets the player of this one-shot sound and gives up the audio focus requested in
        // play().
        mp.stop();
        mp.reset();
        if (this.player.audioManager != null) {
            this.player.audioManager.abandonAudioFocus(null);
        }
    }
}
