/*
 * Adds a small-avatar URL, which ToolHelper builds from this user's uid and avatartime.
 */
package com.dalvinix.core.model;

import com.dalvinix.groupchat.tool.ToolHelper;

/** A user of the chat screens; adds the small avatar's URL to the common user. */
public class User extends com.dalvinix.core.model.common.User {

    public String getThumbAvaterUrl() {
        return ToolHelper.getSmallAvatarUrl(getUid(), getAvatartime());
    }
}
