package com.dalvinix.groupchat.window;

import android.view.View;
import android.view.animation.Animation;

/**
 * After the slide-out, leaves the covered frame INVISIBLE but attached, so a later pop can slide
 * it back in.
 */
final class HideFrameListener implements Animation.AnimationListener {

	final DialogContainer dialog;
	private BaseFrame frame;
	
	HideFrameListener(DialogContainer dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Set before each push to the frame being slid out. A frame still sliding out from an earlier
	 * push is hidden at once, as the shared animation moves on to the new one.
	 */
	public final void setFrame(BaseFrame frame) {
		if (this.frame != null && this.frame != frame) {
			this.frame.view.clearAnimation();
			this.frame.view.setVisibility(View.INVISIBLE);
		}
		this.frame = frame;
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		frame.view.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
	}

}
