/*
 * A read-only holder filled from the API's JSON, whose snake_case field names are kept in the
 * getters. It is Serializable with a fixed serialVersionUID, so an event and its Owner can be put
 * in an Intent or Bundle.
 */
package com.dalvinix.groupchat.model.douban;

import java.io.Serializable;

/**
 * One Douban event as the Douban event API sends it. Times are "yyyy-MM-dd HH:mm:ss", geo is
 * "latitude longitude".
 */
public class DoubanEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String image;
    private String image_hlarge;
    private String image_lmobile;
    /**
     * Begin and end times stay strings; parse them with the documented pattern before comparing.
     */
    private String begin_time;
    private String end_time;
    private String address;
    private String geo;
    private String category_name;
    private String content;
    /**
     * A count kept as the string the API sends; parse it before any arithmetic.
     */
    private String wisher_count;
    private Owner owner;

    /**
     * Only the owner's name is read from the nested owner object.
     */
    public static class Owner implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;

        public String getName() {
            return name;
        }
    }

    public String getAddress() {
        return address;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getContent() {
        return content;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getGeo() {
        return geo;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImage_hlarge() {
        return image_hlarge;
    }

    public String getImage_lmobile() {
        return image_lmobile;
    }

    public Owner getOwner() {
        return owner;
    }

    public String getTitle() {
        return title;
    }

    public String getWisher_count() {
        return wisher_count;
    }
}
