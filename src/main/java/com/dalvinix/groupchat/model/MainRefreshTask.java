/*
 * Runs on the overlay's handler and, if no reset happened since the avatar request, marks the icon
 * ready and retries adding the marker.
 */
package com.dalvinix.groupchat.model;

final class MainRefreshTask implements Runnable {
	private final MainAvatarListener listener;

	MainRefreshTask(MainAvatarListener listener) {
		this.listener = listener;
	}

	public void run() {
		if (listener.expectedVersion == listener.overlay.version) {
			listener.overlay.iconReady = true;
			listener.overlay.updateMarker();
		}
	}
}
