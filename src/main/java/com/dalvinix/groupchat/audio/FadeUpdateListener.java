/*
 * Applies each animated value from fadeOut() as both the left and right volume of the effect
 * player; a value of 0.25 sets both channels to 0.25, and the fade ends at 0.
 */
package com.dalvinix.groupchat.audio;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

final class FadeUpdateListener implements AnimatorUpdateListener {
    final SoundEffectPlayer player;

    FadeUpdateListener(SoundEffectPlayer player) {
        this.player = player;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float volume = ((Float) animation.getAnimatedValue()).floatValue();
        this.player.mediaPlayer.setVolume(volume, volume);
    }
}
