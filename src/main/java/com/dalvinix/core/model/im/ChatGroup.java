/*
 * Holds only a forum id. The public constructor copies it from a Forum, and a null Forum throws
 * there.
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.model.common.Forum;

/** The group (forum) a group message belongs to. */
public class ChatGroup {
    private String id;

    private ChatGroup() {
    }

    public ChatGroup(Forum forum) {
        this.id = forum.getId();
    }

    public String getId() {
        return id;
    }
}
