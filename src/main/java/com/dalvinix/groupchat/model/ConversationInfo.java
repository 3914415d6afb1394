/*
 * Mutable holder for one conversation's display data: name, remark, status, draft, last message,
 * mute and pin flags, and unread count. Every setter stores its value as given, with no checks or
 * conversion. Nothing here derives one field from another.
 */
package com.dalvinix.groupchat.model;

public class ConversationInfo {

	private String draft;
	private String name;
	private String remark;
	private String status;
	private String lastMessage;
	/**
	 * Both flags start false, unreadCount starts at 0, and every string stays null until set.
	 */
	private boolean muted, pinned;
	private int unreadCount;

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setMuted(boolean muted) {
		this.muted = muted;
	}
	
	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public boolean isMuted() {
		return muted;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getRemark() {
		return remark;
	}

	public String getStatus() {
		return status;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
}
