/*
 * Read state of a stored message, written as "unread" or "read" both in its database column and by
 * the shared Gson's enum adapter.
 */
package com.dalvinix.core.model.im;

import java.util.Locale;

public enum MessageStatus {
    UNREAD, READ;

    /** The database text: the constant name in lower case. */
    public String getValue() {
        return name().toLowerCase(Locale.ENGLISH);
    }

    /** The status with this value (or constant name); null for any other text. */
    public static MessageStatus parse(String value) {
        for (MessageStatus status : values()) {
            if (status.getValue().equals(value) || status.name().equals(value)) {
                return status;
            }
        }
        // A null argument also lands here, because equals(null) is false.
        return null;
    }
}
