/*
 * Runnable that calls deleteEventMessage on its SystemEventView each time it runs; one instance
 * can be posted and later removed by reference.
 */
package com.dalvinix.groupchat.window;

/**
 * Runnable wrapper so deleteEventMessage can be posted or scheduled on its target.
 */
final class DissolvedDeleteRunnable implements Runnable {
	final SystemEventView target;
	
	DissolvedDeleteRunnable(SystemEventView target) {
		this.target = target;
	}

	@Override
	public final void run() {
		target.deleteEventMessage();
	}
}
