/*
 * Runs on the overlay's handler and, if no reset happened since the avatar request, marks the icon
 * ready and retries adding the marker.
 */
package com.dalvinix.groupchat.model;

final class ApplyRefreshTask implements Runnable {
	private final ApplyAvatarListener listener;

	ApplyRefreshTask(ApplyAvatarListener listener) {
		this.listener = listener;
	}

	public void run() {
		if (listener.expectedVersion == listener.overlay.version) {
			listener.overlay.iconReady = true;
			listener.overlay.updateMarker();
		}
	}
}
