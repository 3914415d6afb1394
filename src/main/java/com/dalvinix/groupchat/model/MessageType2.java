package com.dalvinix.groupchat.model;

public enum MessageType2 {
	CHAT("100", "消息"), APPLY("101", "申请想去"), INVITE("102", "邀请");

	private String code;
	private String label;
	
	MessageType2(String code, String label) {
		this.code = code;
		this.label = label;
	}

	public String getCode() {
		return code;
	}
	
	/**
	 * Returns null for an unknown or null code rather than throwing.
	 */
	public static MessageType2 fromCode(String code) {
		for (MessageType2 i : values()) {
			if (i.code.equals(code)) {
				return i;
			}
		}
		return null;
	}
}
