/*
 * Static helper for chat row text; the time string is DateUtils.formatRelativeTime applied to the
 * message's sendTime.
 */
package com.dalvinix.groupchat.activity;

import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.groupchat.util.DateUtils;

/**
 * Display strings of chat rows.
 */
final class ChatViewHelper {
    private ChatViewHelper() {
    }

    /** Send time of the message, relative to now */
    static String getContentTimeDisplayString(ChatMessage message) {
        return DateUtils.formatRelativeTime(message.getSendTime());
    }
}
