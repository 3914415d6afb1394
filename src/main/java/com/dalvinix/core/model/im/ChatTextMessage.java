/*
 * A chat text message; instanceByType may replace its CHAT type, for example with GROUP_CHAT.
 */
package com.dalvinix.core.model.im;

/** Text; emoticons travel as their names inside the text. */
public class ChatTextMessage extends ChatMessage {
    public ChatTextMessage() {
        super(MessageType.CHAT, MessageContentType.TEXT);
    }
}
