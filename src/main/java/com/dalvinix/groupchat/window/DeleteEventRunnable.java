/*
 * Wraps the owner's deleteEventMessage call so it can be posted for later execution.
 */
package com.dalvinix.groupchat.window;

final class DeleteEventRunnable implements Runnable {
	final SystemEventView owner;

	DeleteEventRunnable(SystemEventView view) {
		owner = view;
	}

	@Override
	public void run() {
		owner.deleteEventMessage();
	}

}
