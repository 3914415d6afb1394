/*
 * Shared base for chat messages. It adds the group, when there is one, and the send status to
 * XMessage. instance creates the concrete subclass for a message type and content type through
 * instanceByType.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.groupchat.util.JidUtils;

/** A message between users (CHAT) or in a group (GROUP_CHAT, with its chatGroup). */
public abstract class ChatMessage extends XMessage {
    private ChatGroup chatGroup;
    private MessageSendStatus sendStatus;

    protected ChatMessage(MessageType messageType, MessageContentType contentType) {
        super(messageType, contentType);
    }

    public static ChatMessage instance(MessageType messageType, MessageContentType contentType) {
        // The cast expects instanceByType to return a ChatMessage for these types; any other
        // XMessage throws ClassCastException.
        return (ChatMessage) instanceByType(messageType, contentType);
    }

    /** The conversation partner: the group's id, or in a direct chat the other user's uid. */
    public String getChatWith(String uid) {
        if (getMessageType() == MessageType.GROUP_CHAT) {
            // A group message with no chatGroup yields null instead of throwing.
            return chatGroup == null ? null : chatGroup.getId();
        }
        // When isSend(uid) holds, the partner is the to-user, otherwise the from-user; either one
        // may be null.
        ChatUser other = isSend(uid) ? getToUser() : getFromUser();
        return other == null ? null : other.getUid();
    }

    public String getFromJid() {
        // getFromUser must be non-null here, since its uid is read directly.
        return JidUtils.buildJid(getFromUser().getUid());
    }

    public ChatGroup getChatGroup() {
        return chatGroup;
    }

    public void setChatGroup(ChatGroup chatGroup) {
        this.chatGroup = chatGroup;
    }

    public MessageSendStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(MessageSendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }
}
