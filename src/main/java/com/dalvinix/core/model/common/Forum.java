/*
 * Holds one forum as the backend sends it, plus two derived checks. Most fields are read-only.
 * Setters cover what the client changes after an action: members and counts, applicants, join
 * status and time, settings, owner, mtime and deletion. getMtimeValue turns the string mtime into
 * a number, and isFullInfo tells a detailed reply from a summary by whether members is present.
 */
package com.dalvinix.core.model.common;

import java.util.List;

/**
 * An activity (a forum): its owner, text or speech, members and applicants, and the current
 * user's join status. Times (ctime, joinTime, mtime) are epoch seconds.
 */
public class Forum {
    private String id;
    private User user;
    private String title;
    private String speech;
    private int isRelated;
    private String source;
    private String sourceId;
    private List<User> members;
    /**
     * Set apart from members by setMemberCount, so the count and the list can disagree unless both
     * are updated.
     */
    private int memberCount;
    /**
     * Pending applicants, kept apart from members; setApplyCount is also separate, so update the
     * list and the count together.
     */
    private List<User> applyMembers;
    private int applyCount;
    /**
     * ctime and mtime are strings; only mtime has a numeric accessor.
     */
    private String ctime;
    private String distance;
    private int joinStatus;
    /**
     * Boxed, so it stays null when never set, unlike the primitive counts, which default to 0.
     */
    private Long joinTime;
    private String mtime;
    private boolean isDel;
    private ForumSetting setting;
    private int pushCount;
    private int readCount;
    private int pushTo;
    /**
     * Defaults to an empty string, so a Forum that never had it set returns that from getWishId
     * instead of null.
     */
    private String wishId = "";

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public List<User> getApplyMembers() {
        return applyMembers;
    }

    public void setApplyMembers(List<User> applyMembers) {
        this.applyMembers = applyMembers;
    }

    public String getCtime() {
        return ctime;
    }

    public String getDistance() {
        return distance;
    }

    public String getId() {
        return id;
    }

    public int getIsRelated() {
        return isRelated;
    }

    public int getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(int joinStatus) {
        this.joinStatus = joinStatus;
    }

    public Long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(Long joinTime) {
        this.joinTime = joinTime;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        // Passing null turns the forum back into a summary for isFullInfo.
        this.members = members;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    /** mtime as a number; 0 when it is unset or not numeric. */
    public long getMtimeValue() {
        try {
            // For mtime "12345" this returns 12345. A null mtime also ends in the catch, because
            // Long.parseLong(null) throws NumberFormatException.
            return Long.parseLong(mtime);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getPushCount() {
        return pushCount;
    }

    public int getPushTo() {
        return pushTo;
    }

    public int getReadCount() {
        return readCount;
    }

    public ForumSetting getSetting() {
        return setting;
    }

    public void setSetting(ForumSetting setting) {
        this.setting = setting;
    }

    public String getSource() {
        return source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSpeech() {
        return speech;
    }

    public String getTitle() {
        return title;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getWishId() {
        return wishId;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean isDel) {
        this.isDel = isDel;
    }

    /** Only foruminfo sends the member list; summaries (a user's forums, events) do not. */
    public boolean isFullInfo() {
        // An empty member list still counts as full; only null marks a summary.
        return members != null;
    }
}
