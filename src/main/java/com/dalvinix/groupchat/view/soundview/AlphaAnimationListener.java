/*
 * Settles which of SoundRecordLayout's two buttons stays on screen once the mode-switch fade ends.
 */
package com.dalvinix.groupchat.view.soundview;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * 动画完成监听
 */
final class AlphaAnimationListener extends AnimatorListenerAdapter {
	private final boolean showEdit;
	final SoundRecordLayout layout;

	AlphaAnimationListener(SoundRecordLayout layout, boolean showEdit) {
		this.layout = layout;
		this.showEdit = showEdit;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		// The fade only changes alpha, so without this swap the faded-out button would still take
		// space and receive taps.
		if (showEdit) {
			layout.recordButton.setVisibility(View.GONE);
			layout.editButton.setVisibility(View.VISIBLE);
		} else {
			layout.editButton.setVisibility(View.GONE);
			layout.recordButton.setVisibility(View.VISIBLE);
		}
	}
}
