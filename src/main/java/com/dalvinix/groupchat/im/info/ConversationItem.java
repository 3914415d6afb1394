/*
 * Represents one row of a conversation list: message type, content type, group key, latest message
 * and unread counter. The constructor can seed the type and content type with no message.
 * setMessage and updateWithMessage overwrite the type, content type and group key from a message.
 * compareTo then orders items newest message first.
 */
package com.dalvinix.groupchat.im.info;

import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessageStatus;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.groupchat.db.MessageDBOperator;

public final class ConversationItem implements Comparable {
	
	private int unreadCount;
	private MessageType type;
	private MessageContentType contentType;
	private String groupKey;
	private XMessage message;

	public ConversationItem() {
	}

	/**
	 * Only SYSTEM items get a group key here, built from the content type's value; other types
	 * keep a null key until a message is set.
	 */
	public ConversationItem(MessageType type, MessageContentType contentType) {
		this.type = type;
		this.contentType = contentType;
		if (type == MessageType.SYSTEM) {
			this.groupKey = MessageDBOperator.getGroupKey(
					contentType.getValue(), type);
		}
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadMsgCount) {
		this.unreadCount = unreadMsgCount;
	}
	
	public void setMessage(XMessage message) {
		this.message = message;
		this.type = message.getMessageType();
		this.contentType = message.getMessageContentType();
		this.groupKey = MessageDBOperator.getGroupKey(message);
	}
	
	public XMessage getMessage() {
		return message;
	}

	/**
	 * Replaces the latest message and adds one to the counter only for UNREAD status; the counter
	 * is never lowered here, so callers reset it with setUnreadCount.
	 */
	public void updateWithMessage(XMessage message) {
		setMessage(message);
		if (message.getMessageStatus() == MessageStatus.UNREAD) {
			unreadCount++;
		}
	}
	
	public MessageContentType getContentType() {
		return contentType;
	}
	
	// Newest message first; items without a message go last
	@Override
	public int compareTo(Object another) {
		// Example: send times 100 and 200 give 1 for the older item, so it sorts after the newer
		// one; equal times or two missing messages give 0. A non-ConversationItem argument throws
		// ClassCastException.
		ConversationItem from = (ConversationItem) another;
		if ((this.message != null) || (from.message != null)) {
			if ((this.message == null)
					|| (from.message != null && this.message.getSendTime() < from.message.getSendTime()))
				return 1;
			if ((from.message == null)
					|| (this.message != null && this.message.getSendTime() > from.message.getSendTime()))
				return -1;
		}
		return 0;
	}
}
