/*
 * An INVITE message whose type, time and isManager are strings, each set on its own; this class
 * declares no getters for them.
 */
package com.dalvinix.core.model.im;

/** An invitation or reminder about a group: type (e.g. "remind_invite"), time and isManager. */
public class ChatInviteMessage extends ChatMessage {
    private String type;
    private String time;
    private String isManager;

    /**
     * The no-argument form makes a CHAT message; any other message type must go through the public
     * constructor.
     */
    private ChatInviteMessage() {
        this(MessageType.CHAT);
    }

    public ChatInviteMessage(MessageType messageType) {
        super(messageType, MessageContentType.INVITE);
    }

    public void setIsManager(String isManager) {
        this.isManager = isManager;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
