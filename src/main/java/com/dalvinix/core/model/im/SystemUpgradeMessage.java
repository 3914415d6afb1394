/*
 * A system message with no fields of its own; all of its data sits in content.
 */
package com.dalvinix.core.model.im;

/** A new app version; the content is the upgrade info's JSON. */
public class SystemUpgradeMessage extends XMessage {
    public SystemUpgradeMessage() {
        super(MessageType.SYSTEM, MessageContentType.UPGRADE);
    }
}
