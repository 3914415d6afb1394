/*
 * Closes the action popup on any touch of its root view. It returns false, so the touch is not
 * consumed and still reaches the view.
 */
package com.dalvinix.groupchat.view;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener
		implements android.view.View.OnTouchListener {

	final OperatePopup popup;

	PopupTouchListener(OperatePopup popup) {
		this.popup = popup;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		popup.dismiss();
		return false;
	}
}
