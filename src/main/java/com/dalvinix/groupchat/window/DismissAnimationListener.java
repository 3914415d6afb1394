/*
 * Finishes the close animation started by removeFrame. It clears and hides the host's snapshot
 * view, turns off the card's drawing cache, then posts a DismissRunnable. This way dismiss runs on
 * a later pass of the card's message queue rather than inside the animation callback.
 */
package com.dalvinix.groupchat.window;

import android.view.View;
import android.view.animation.Animation;

final class DismissAnimationListener implements Animation.AnimationListener {

	final DialogContainer dialog;
	
	DismissAnimationListener(DialogContainer dialog) {
		this.dialog = dialog;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onAnimationEnd(Animation animation) {
		dialog.host.animView.setBackgroundDrawable(null);
		dialog.host.animView.setVisibility(View.INVISIBLE);
		dialog.setDrawingCacheEnabled(false);
		dialog.post(new DismissRunnable(this));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

}
