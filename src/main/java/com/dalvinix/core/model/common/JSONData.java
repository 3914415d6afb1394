/*
 * A generic reply envelope that the typed lists, such as UserList and ForumList, extend by fixing
 * T to their record type. first and isEmpty read the data list safely.
 */
package com.dalvinix.core.model.common;

import java.util.List;

/**
 * The backend's reply envelope: code 0 means success, message is shown to the user, data holds the
 * records. useCache says the client's copy (sent as mtime) is still current.
 */
public class JSONData<T> {
    /**
     * Boxed, so a reply without a code leaves it null. Check for null, or compare with equals,
     * before unboxing it.
     */
    private Integer code;
    private String message;
    private List<T> data;
    private String content;
    /**
     * Taken as sent; it is not derived from the size of data.
     */
    private int count;
    private boolean useCache;

    public JSONData() {
    }

    public JSONData(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public T first() {
        // Returns null both when data is missing and when it is empty, so callers need not call
        // isEmpty first.
        return isEmpty() ? null : data.get(0);
    }

    public Integer getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public List<T> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    public boolean isUseCache() {
        return useCache;
    }
}
