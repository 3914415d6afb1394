/*
 * A receipt naming the forum whose messages were read; forumId has no setter and is filled only by
 * JSON parsing.
 */
package com.dalvinix.core.model.im;

/** Members have read a forum's messages. */
public class ForumReceiptMessage extends ReceiptMessage {
    private String forumId;

    public ForumReceiptMessage() {
        super(MessageContentType.FORUM_READED_RECEIPT);
    }

    public String getForumId() {
        return forumId;
    }
}
