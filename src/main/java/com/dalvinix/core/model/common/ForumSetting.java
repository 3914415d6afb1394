/*
 * Two mutable per-forum notification switches. Both are false until set and are read and changed
 * through plain boolean accessors.
 */
package com.dalvinix.core.model.common;

/** Per-forum switches: notify on group messages, notify on applications. */
public class ForumSetting {
    private boolean messageOn;
    private boolean applyOn;

    public boolean isApplyOn() {
        return applyOn;
    }

    public void setApplyOn(boolean applyOn) {
        this.applyOn = applyOn;
    }

    public boolean isMessageOn() {
        return messageOn;
    }

    public void setMessageOn(boolean messageOn) {
        this.messageOn = messageOn;
    }
}
