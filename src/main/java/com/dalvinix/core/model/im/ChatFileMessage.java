/*
 * Base for chat messages that carry a file. The constructor fixes the message type to CHAT and
 * lets each subclass choose the content type, as ChatImageMessage does with IMAGE. Both names
 * start null and are set separately; serverFileName and localPath do not depend on each other.
 */
package com.dalvinix.core.model.im;

/** A message with a file: the name the server stored it under, and the copy on this device. */
public abstract class ChatFileMessage extends ChatMessage {
    private String serverFileName;
    private String localPath;

    protected ChatFileMessage(MessageContentType contentType) {
        super(MessageType.CHAT, contentType);
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getServerFileName() {
        return serverFileName;
    }

    public void setServerFileName(String serverFileName) {
        this.serverFileName = serverFileName;
    }
}
