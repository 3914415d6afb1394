/*
 * Keeps at most one current Releasable. Setting a different one releases the old one first, while
 * setting the same one again releases nothing. Clearing empties the slot only if the given
 * listener is the current one.
 */
package com.dalvinix.groupchat.manager;

public final class ListenerHolder {
	private static ListenerHolder instance;
	private Releasable listener;

	private ListenerHolder() {
	}

	public static synchronized ListenerHolder getInstance() {
		if (instance == null)
			instance = new ListenerHolder();
		return instance;
	}

	public final void setListener(Releasable aListener) {
		if (this.listener != null)
			if (this.listener != aListener)
				this.listener.release();
		this.listener = aListener;
	}

	public final void clearListener(Releasable aListener) {
		if (this.listener != null)
			if (this.listener == aListener)
				this.listener = null;
	}
}
