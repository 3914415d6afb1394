/*
 * A chat message that carries push content, tagged by pushType; with no setter, pushType is filled
 * only when the message is parsed from JSON.
 */
package com.dalvinix.core.model.im;

public class ChatPushMessage extends ChatMessage {
    private String pushType;

    public ChatPushMessage() {
        super(MessageType.CHAT, MessageContentType.PUSH);
    }

    public String getPushType() {
        return pushType;
    }
}
