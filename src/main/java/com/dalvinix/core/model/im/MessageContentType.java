/*
 * Lists every content kind a message can have and answers yes-or-no questions about each kind. Its
 * text form is the lower-cased constant name, and parse maps that text, or the exact constant
 * name, back to the constant.
 */
package com.dalvinix.core.model.im;

import java.util.Locale;

/** What a message carries; getValue() (the constant name in lower case) is its wire and database text. */
public enum MessageContentType {
    TEXT, CARD, MAP, IMAGE, VOICE, CHAT_INVITE, PROMPT, RICHMEDIA, FEEDBACK, WISH_EXPIRE, PUSH, RECOMMEND,
    REMIND, FANS, APPLY, OFFLINE, INVITE, UNBINDED, CONVENE, BISEVENT, UPGRADE, FORUM_READED_RECEIPT;

    public String getValue() {
        // A fixed locale keeps the text the same on every device, so CHAT_INVITE always gives
        // "chat_invite", even under locales whose letter casing differs.
        return name().toLowerCase(Locale.ENGLISH);
    }

    /** Receipts are never shown, so they are stored as read. */
    public boolean isAntoRead() {
        return this == FORUM_READED_RECEIPT;
    }

    /** Voice and image messages carry a file that is uploaded or downloaded first. */
    public boolean isFileMessage() {
        return this == VOICE || this == IMAGE;
    }

    public boolean isNeedNotify() {
        return this != FORUM_READED_RECEIPT;
    }

    /** The type with this value (or constant name); null for any other text. */
    public static MessageContentType parse(String value) {
        for (MessageContentType type : values()) {
            if (type.getValue().equals(value) || type.name().equals(value)) {
                return type;
            }
        }
        // A null argument also ends here, because equals(null) is false for every value.
        return null;
    }
}
