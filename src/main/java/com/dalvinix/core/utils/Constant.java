/*
 * Two shared string constants with the same text but different uses, so each must be changed on
 * its own.
 */
package com.dalvinix.core.utils;

public final class Constant {
    /** The "appid" parameter every backend request carries. */
    public static final String APP_CHAT = "chat";
    /** The XMPP resource of this app's chat JIDs (uid@domain/resource). */
    public static final String XMPP_RESOURCE_APP_CHAT = "chat";
}
