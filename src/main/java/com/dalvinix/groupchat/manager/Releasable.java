package com.dalvinix.groupchat.manager;

/**
 * Called by ListenerHolder when another listener replaces this one.
 */
public interface Releasable {
	/**
	 * Not called by clearListener, nor when the same instance is set again.
	 */
	void release();
}
