/*
 * A system message carrying a single Forum, which has no setter and is filled from JSON.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.model.common.Forum;

/** An invitation: a friend's activity (forum) published nearby. */
public class SystemBisEventMessage extends XMessage {
    private Forum forum;

    public SystemBisEventMessage() {
        super(MessageType.SYSTEM, MessageContentType.BISEVENT);
    }

    public Forum getForum() {
        return forum;
    }
}
