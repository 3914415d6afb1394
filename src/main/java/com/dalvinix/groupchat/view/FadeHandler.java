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
		// end. fadingIn means rising.
		if (layout.spinnerAlpha <= 0.03f) {
			layout.spinnerAlpha = 0.03f;
			layout.fadingIn = true;
			// The loop continues only through layout.handler, so stopping it means removing that
			// handler's messages.
			layout.handler.sendEmptyMessageDelayed(0, 1000);
			layout.spinnerAlpha += 0.03f;
			layout.imageView.setAlpha(layout.spinnerAlpha);
		}
		else if (layout.spinnerAlpha >= 1.0f) {
			layout.spinnerAlpha = 1.0f;
			layout.fadingIn = false;
			layout.handler.sendEmptyMessageDelayed(0, 1000);
			layout.spinnerAlpha -= 0.03f;
			layout.imageView.setAlpha(layout.spinnerAlpha);
		}
		else {
			if (layout.fadingIn) {
				layout.spinnerAlpha += 0.03f;
			}
			else {
				layout.spinnerAlpha -= 0.03f;
			}
			layout.imageView.setAlpha(layout.spinnerAlpha);
			layout.handler.sendEmptyMessageDelayed(0, 70);
		}
	}
}
