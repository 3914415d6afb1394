/*
 * Holds a user as the backend sends it, with a reflective copy constructor and null-safe flag
 * getters. Some defaults apply until a reply or a setter replaces them: uid and mtime start as
 * "0", thumbSuffix as "_s", and wishList as an empty list. The copy constructor assigns every
 * instance field declared here, so lists, arrays and nested objects are shared with the source,
 * not duplicated. minor and anti are boxed so a missing value reads as null, and the safe getters
 * turn that into false.
 */
package com.dalvinix.core.model.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A user as the backend sends it. Times (birthday, gpstime, mtime, avatartime) are epoch seconds;
 * gender "0" is female; gps is "lng,lat". An empty user has uid "0" (not logged in).
 */
public class User {
    /**
     * Starts as "0", the not-logged-in marker, so a new User never has a null uid.
     */
    private String uid = "0";
    private String name;
    private String avatar;
    private String avatartime;
    private String gender;
    private String birthday;
    private String location;
    private String distance;
    private String gps;
    /**
     * A primitive long, unlike the string times, so it reads 0 when never set.
     */
    private long gpstime;
    private String mtime = "0";
    private boolean faceCovered;
    private boolean followed;
    private int relationType;
    private List<String> relationUser;
    private int fanCount;
    private int followCount;
    private int phonebookCount;
    private Forum[] forums;
    private List<String> photos;
    private String[] wishIds;
    /**
     * Starts as an empty list, so getWishList returns non-null until setWishList is passed null.
     */
    private List<Wish> wishList = new ArrayList<Wish>();
    private UserSetting setting;
    private ThirdParty thirdparty;
    private String thumbSuffix = "_s";
    /**
     * minor and anti are boxed so they can be missing; read them through safeGetMinorBoolean and
     * safeGetAnti, which map null to false.
     */
    private Boolean minor;
    private Boolean anti;
    private String antiId;
    private String school;
    private String sign;
    private int state;

    public User() {
    }

    /** A copy of every field of the given user. */
    public User(User user) {
        // Only fields declared on this class are walked, so a subclass's own fields keep their
        // defaults in the copy. A null user throws NullPointerException at field.get.
        for (Field field : User.class.getDeclaredFields()) {
            // Statics are skipped because they belong to the class, not to the copy.
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    // Private fields can be set without setAccessible because this code runs
                    // inside User. The copy is shallow, so wishList, photos and similar objects
                    // are shared with the source.
                    field.set(this, field.get(user));
                } catch (IllegalAccessException e) {
                    // Wrapping the exception as unchecked means the constructor declares no
                    // checked exception.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The accounts bound to the user; "0" means not bound. */
    public static class ThirdParty {
        private String cellphone;
        private String sina;
        private String tencent;

        public String getCellphone() {
            return cellphone;
        }

        public String getSina() {
            return sina;
        }

        public String getTencent() {
            return tencent;
        }
    }

    public String getAntiId() {
        return antiId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatartime() {
        return avatartime;
    }

    public void setAvatartime(String avatartime) {
        this.avatartime = avatartime;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getDistance() {
        return distance;
    }

    public int getFanCount() {
        return fanCount;
    }

    public void setFanCount(int fanCount) {
        this.fanCount = fanCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public Forum[] getForums() {
        return forums;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public long getGpstime() {
        return gpstime;
    }

    public String getLocation() {
        return location;
    }

    public String getMtime() {
        return mtime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPhonebookCount() {
        return phonebookCount;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public List<String> getRelationUser() {
        return relationUser;
    }

    public void setRelationUser(List<String> relationUser) {
        this.relationUser = relationUser;
    }

    public UserSetting getSetting() {
        return setting;
    }

    public void setSetting(UserSetting setting) {
        this.setting = setting;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public ThirdParty getThirdparty() {
        return thirdparty;
    }

    public String getThumbSuffix() {
        return thumbSuffix;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        // Setting uid back to "0" makes the user read as not logged in again.
        this.uid = uid;
    }

    public String[] getWishIds() {
        return wishIds;
    }

    /**
     * Returns the live list, so adding to it also changes any copy that shares it.
     */
    public List<Wish> getWishList() {
        return wishList;
    }

    public void setWishList(List<Wish> wishList) {
        this.wishList = wishList;
    }

    public boolean isFaceCovered() {
        return faceCovered;
    }

    /**
     * This flag is separate from the faceCovered in UserSetting; changing one leaves the other
     * unchanged.
     */
    public void setFaceCovered(boolean faceCovered) {
        this.faceCovered = faceCovered;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    /** Only userinfo sends a user's forums; list replies (members, nearby users) do not. */
    public boolean isFullInfo() {
        // An empty forums array still counts as full; only null marks a user from a list reply.
        return forums != null;
    }

    /** An unverified user: may not record or go masked. */
    public boolean isMinor() {
        return safeGetMinorBoolean();
    }

    /** Whether the user is masked ("anti"); false when the reply leaves it out. */
    public boolean safeGetAnti() {
        // The null check comes first, so a missing anti is never unboxed and cannot throw.
        return anti != null && anti.booleanValue();
    }

    public boolean safeGetMinorBoolean() {
        return minor != null && minor.booleanValue();
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
