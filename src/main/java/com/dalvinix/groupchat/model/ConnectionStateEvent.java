/*
 * Carries an integer connection state code to event bus subscribers, as posted by the connect
 * thread.
 */
package com.dalvinix.groupchat.model;

public final class ConnectionStateEvent {
	private int code;
	
	public ConnectionStateEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
