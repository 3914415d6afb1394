/*
 * Three mutable per-user switches, all false until set. Its faceCovered is a separate field from
 * User's own faceCovered, so the two can differ.
 */
package com.dalvinix.core.model.common;

public class UserSetting {
    private boolean privacyOn;
    private boolean biseventOn;
    private boolean faceCovered;

    public boolean isBiseventOn() {
        return biseventOn;
    }

    public void setBiseventOn(boolean biseventOn) {
        this.biseventOn = biseventOn;
    }

    public boolean isFaceCovered() {
        return faceCovered;
    }

    public void setFaceCovered(boolean faceCovered) {
        this.faceCovered = faceCovered;
    }

    public boolean isPrivacyOn() {
        return privacyOn;
    }

    public void setPrivacyOn(boolean privacyOn) {
        this.privacyOn = privacyOn;
    }
}
