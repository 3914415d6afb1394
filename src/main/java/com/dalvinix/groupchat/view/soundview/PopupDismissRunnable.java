package com.dalvinix.groupchat.view.soundview;

final class PopupDismissRunnable implements Runnable {
    final SoundRecordLayout layout;

    PopupDismissRunnable(SoundRecordLayout soundRecordLayout) {
        this.layout = soundRecordLayout;
    }

	@Override
	public final void run() {
        // Dismisses whatever popup the layout holds when this runs; any exception is swallowed.
        try {
            if (layout.popupWindow.isShowing()) {
            	layout.popupWindow.dismiss();
            }
        } catch (Exception e) {

        }
    }
}
