/*
 * Finishes SoundEffectPlayer.fadeOut(): when the volume animation ends, it stops and resets the
 * shared MediaPlayer so the silenced sound does not keep playing.
 */
package com.dalvinix.groupchat.audio;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

final class FadeEndListener extends AnimatorListenerAdapter {
    final SoundEffectPlayer player;

    FadeEndListener(SoundEffectPlayer player) {
        this.player = player;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (this.player.mediaPlayer != null) {
            this.player.mediaPlayer.stop();
            this.player.mediaPlayer.reset();
        }
    }
}
