/*
 * Kinds of forum membership prompt; with no getValue(), the shared Gson writes these by constant
 * name.
 */
package com.dalvinix.core.model.im;

public enum MessagePromptType {
    JOIN_FORUM, QUIT_FORUM, DELETE_FORUM
}
