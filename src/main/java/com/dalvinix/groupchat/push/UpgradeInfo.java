/*
 * A getter-only holder for a parsed upgrade message; versionCode is its only numeric field, and
 * size and date are kept as the strings received.
 */
package com.dalvinix.groupchat.push;

/**
 * A new app version as the upgrade message carries it (JSON, stored under "upgrade_info").
 */
public class UpgradeInfo {
    private int versionCode;
    private String versionName;
    private String fileSize;
    private String updateDate;
    private String updateLog;
    private String url;

    public String getFileSize() {
        return fileSize;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
