/*
 * Message kinds with fixed wire texts; only GROUP_CHAT's text ("groupchat") differs from its
 * lower-cased name. The shared Gson writes these values, and parse reads either form.
 */
package com.dalvinix.core.model.im;

/** A message's kind; getValue() is its wire and database text. */
public enum MessageType {
    SYSTEM("system"), GROUP_CHAT("groupchat"), CHAT("chat"), RECEIPT("receipt");

    private final String value;

    MessageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type with this value (or constant name); null for any other text. */
    public static MessageType parse(String value) {
        for (MessageType type : values()) {
            // Matching the constant name as well lets text written after
            // Utils.setSerializeEnumType(false) be read back.
            if (type.value.equals(value) || type.name().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
