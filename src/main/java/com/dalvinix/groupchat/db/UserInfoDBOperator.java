/*
 * Turns a chat address into a stored user: the uid before '@' is looked up through UserDBOperator,
 * and the result is copied into the other User class.
 */
package com.dalvinix.groupchat.db;

import com.dalvinix.core.model.User;
import com.dalvinix.core.utils.Utils;

/**
 * Looks up stored users by their chat address (uid@domain/resource) for the chat screens.
 */
public class UserInfoDBOperator {
    private static UserInfoDBOperator instance;

    public static synchronized UserInfoDBOperator getInstance() {
        if (instance == null) {
            instance = new UserInfoDBOperator();
        }
        return instance;
    }

    /** Null when the jid is null or the user is not in the current user's user table. */
    public User getUserByJID(String jid) {
        if (jid == null) {
            return null;
        }
        // A jid without '@' is taken whole as the uid.
        com.dalvinix.core.model.common.User user = UserDBOperator.getInstance().getUserById(jid.split("@")[0]);
        // The copy is a JSON round trip through Utils.json and Utils.parse between the two User
        // types.
        return user == null ? null : Utils.parse(Utils.json(user), User.class);
    }
}
