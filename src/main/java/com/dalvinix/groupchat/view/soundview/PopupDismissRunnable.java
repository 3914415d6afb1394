package com.dalvinix.groupchat.view.soundview;

import android.widget.PopupWindow;

final class PopupDismissRunnable implements Runnable {
    final SoundRecordLayout layout;
    final PopupWindow popupWindow;

    PopupDismissRunnable(SoundRecordLayout soundRecordLayout) {
        this.layout = soundRecordLayout;
        this.popupWindow = soundRecordLayout.popupWindow;
    }

	@Override
	public final void run() {
        // Dismisses the popup the layout held when this was posted, not a newer one; any
        // exception is swallowed.
        try {
            if (popupWindow.isShowing()) {
            	popupWindow.dismiss();
            }
        } catch (Exception e) {

        }
    }
}
