/*
 * Names one party of a message by uid, name and avatar time. The values are copied from a User, or
 * filled when the party is parsed from JSON. Because uid starts as "", an empty party still has a
 * non-null uid.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.model.common.User;

/**
 * The sender or receiver of a message. A group message goes to an empty ChatUser, whose uid is ""
 * (the message table requires a recipient).
 */
public class ChatUser {
    private String uid = "";
    private String name;
    private String avatartime;

    public ChatUser() {
    }

    /**
     * Copies the three values once, so later changes to the User are not seen here.
     */
    public ChatUser(User user) {
        this.uid = user.getUid();
        this.name = user.getName();
        this.avatartime = user.getAvatartime();
    }

    public String getAvatartime() {
        return avatartime;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }
}
