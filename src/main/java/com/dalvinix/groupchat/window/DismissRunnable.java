/*
 * Posted once the close animation ends; it calls dismiss on that listener's card.
 */
package com.dalvinix.groupchat.window;

final class DismissRunnable implements Runnable {

	final DismissAnimationListener listener;
	DismissRunnable(DismissAnimationListener listener) {
		this.listener = listener;
	}
	
	public final void run() {
		listener.dialog.dismiss();
	}

}
