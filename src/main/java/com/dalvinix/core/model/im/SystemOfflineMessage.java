/*
 * A system message carrying the device token of the other sign-in; only JSON parsing sets it.
 */
package com.dalvinix.core.model.im;

/** The account logged in on another device (deviceToken). */
public class SystemOfflineMessage extends XMessage {
    private String deviceToken;

    public SystemOfflineMessage() {
        super(MessageType.SYSTEM, MessageContentType.OFFLINE);
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
