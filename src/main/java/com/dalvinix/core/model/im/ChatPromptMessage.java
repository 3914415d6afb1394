/*
 * A CHAT message of PROMPT content. promptType has a getter only, so this class never sets it.
 */
package com.dalvinix.core.model.im;

/** A notice in a group (created, someone joined or quit, dissolved); the text is the content. */
public class ChatPromptMessage extends ChatMessage {
    private MessagePromptType promptType;

    public ChatPromptMessage() {
        super(MessageType.CHAT, MessageContentType.PROMPT);
    }

    public MessagePromptType getPromptType() {
        return promptType;
    }
}
