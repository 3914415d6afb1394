/*
 * Hides the user window's hint on any touch of its root view, and returns true so that touch goes
 * no further.
 */
package com.dalvinix.groupchat.window;

import android.view.MotionEvent;
import android.view.View;

final class HintDismissListener implements View.OnTouchListener {
	final UserWindow owner;

	HintDismissListener(UserWindow userWindow) {
		this.owner = userWindow;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {		
			owner.hintView.hide();
			return true;
	}
}
