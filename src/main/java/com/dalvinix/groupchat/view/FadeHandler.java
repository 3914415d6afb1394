package com.dalvinix.groupchat.view;

import android.os.Handler;
import android.os.Message;

/**
 * Update spinner alpha in pulse.
 */
final class FadeHandler extends Handler {
	final WaitSlideViewLayout	layout;

	FadeHandler(final WaitSlideViewLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);

		// Alpha pulses between 0.03 and 1.0 in 0.03 steps every 70 ms and pauses 1000 ms at each
		// end. enabled means rising.
		if (layout.spinnerScale <= 0.03f) {
			layout.spinnerScale = 0.03f;
			layout.enabled = true;
			// The loop continues only through layout.handler, so stopping it means removing that
			// handler's messages.
			layout.handler.sendEmptyMessageDelayed(0, 1000);
			layout.spinnerScale += 0.03f;
			layout.imageView.setAlpha(layout.spinnerScale);
		}
		else if (layout.spinnerScale >= 1.0f) {
			layout.spinnerScale = 1.0f;
			layout.enabled = false;
			layout.handler.sendEmptyMessageDelayed(0, 1000);
			layout.spinnerScale -= 0.03f;
			layout.imageView.setAlpha(layout.spinnerScale);
		}
		else {
			if (layout.enabled) {
				layout.spinnerScale += 0.03f;
			}
			else {
				layout.spinnerScale -= 0.03f;
			}
			layout.imageView.setAlpha(layout.spinnerScale);
			layout.handler.sendEmptyMessageDelayed(0, 70);
		}
	}
}
