/*
 * Maps the two group kinds to the string codes "0" and "1" returned by getValue.
 */
package com.dalvinix.groupchat.model;

public enum GroupType {
	NORMAL("0"), TEMPORARY("1");
	
	private	String value;
	
	private GroupType(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
}
