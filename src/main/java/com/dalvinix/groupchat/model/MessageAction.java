/*
 * Lists the message menu actions, each with a fixed display label returned by getLabel.
 */
package com.dalvinix.groupchat.model;

public enum MessageAction {
	COPY("复制"), DELETE("删除"),FORWARD("转发"), RESEND("重发"), HIDE("隐藏");

	String label;

	MessageAction(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

}
