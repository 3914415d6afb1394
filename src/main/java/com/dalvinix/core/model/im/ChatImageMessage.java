/*
 * An IMAGE file message that adds the thumbnail's name to the server name and local path it
 * inherits from ChatFileMessage.
 */
package com.dalvinix.core.model.im;

public class ChatImageMessage extends ChatFileMessage {
    private String thumbImageName;

    public ChatImageMessage() {
        super(MessageContentType.IMAGE);
    }

    public String getThumbImageName() {
        return thumbImageName;
    }

    public void setThumbImageName(String thumbImageName) {
        this.thumbImageName = thumbImageName;
    }
}
