/*
 * A system message for a join application, holding the group and the applicant. Neither field has
 * a setter, so both come only from the stanza's JSON.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.model.common.User;

/** Someone (simpleUser, also the sender) applied to join the group chatGroup. */
public class SystemApplyMessage extends XMessage {
    private ChatGroup chatGroup;
    private User simpleUser;

    public SystemApplyMessage() {
        super(MessageType.SYSTEM, MessageContentType.APPLY);
    }

    public ChatGroup getChatGroup() {
        return chatGroup;
    }

    public User getSimpleUser() {
        return simpleUser;
    }
}
