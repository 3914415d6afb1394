package com.dalvinix.groupchat.view;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener
		implements android.view.View.OnTouchListener {

	final OperatePopup popup;

	PopupTouchListener(OperatePopup operatepopup) {
		popup = operatepopup;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent) {
		// Any touch dismisses the popup; returning false leaves the event unconsumed.
		popup.dismiss();
		return false;
	}
}
