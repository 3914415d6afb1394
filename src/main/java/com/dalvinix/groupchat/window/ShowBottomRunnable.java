/*
 * Shows a card's bottom bar; DialogContainer posts it 300 ms after a slide starts.
 */
package com.dalvinix.groupchat.window;

import android.view.View;

final class ShowBottomRunnable implements Runnable {

	final DialogContainer dialog;
	ShowBottomRunnable(DialogContainer dialog) {
		this.dialog = dialog;
	}
	
	public final void run() {
		dialog.bottomLayout.setVisibility(View.VISIBLE);
	}

}
