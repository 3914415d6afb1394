/*
 * Relation kinds keyed by the string codes "100" to "102"; fromCode maps a received code back to
 * its constant by a linear scan.
 */
package com.dalvinix.groupchat.model;

public enum ForumRelationType {
	CHAT("100", "消息"), APPLY("101", "申请想去"), INVITE("102", "邀请");

	private String code;
	private String label;
	
	ForumRelationType(String code, String label) {
		this.code = code;
		this.label = label;
	}

	public String getCode() {
		return code;
	}
	
	/**
	 * Returns null for an unknown or null code rather than throwing.
	 */
	public static ForumRelationType fromCode(String code) {
		for (ForumRelationType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		return null;
	}
}
