package com.dalvinix.groupchat.window;

/**
 * Runnable wrapper so deleteEventMessage can be posted or scheduled on its target.
 */
final class RefreshTask implements Runnable {
	final SystemEventView target;
	
	RefreshTask(SystemEventView target) {
		this.target = target;
	}

	@Override
	public final void run() {
		target.deleteEventMessage();
	}
}
