package com.dalvinix.groupchat.window;

import android.view.animation.Animation;

/**
 * Detaches the popped frame's view only when its slide-out ends, so it stays visible while moving.
 */
final class RemoveFrameListener implements Animation.AnimationListener {

	final DialogContainer dialog;
	private BaseFrame frame;
	
	RemoveFrameListener(DialogContainer dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Set before each pop to the frame being removed. A frame still sliding out from an earlier pop
	 * is detached at once, as the shared animation moves on to the new one.
	 */
	public final void setFrame(BaseFrame frame) {
		if (this.frame != null) {
			dialog.frameLayout.removeView(this.frame.view);
		}
		this.frame = frame;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		dialog.frameLayout.removeView(frame.view);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

}
