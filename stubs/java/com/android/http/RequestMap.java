// Stand-in for the android-http library's RequestMap: the text and file parameters of one request.
package com.android.http;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class RequestMap {
    private final ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<String, String>();
    private final ConcurrentHashMap<String, File> fileParams = new ConcurrentHashMap<String, File>();

    /** A null value is not sent. */
    public void put(String key, String value) {
        if (value != null) {
            urlParams.put(key, value);
        }
    }

    /** A file value makes a POST go out as multipart/form-data. */
    public void put(String key, File file) {
        if (file != null) {
            fileParams.put(key, file);
        }
    }

    public String get(String key) {
        return urlParams.get(key);
    }

    public void remove(String key) {
        urlParams.remove(key);
        fileParams.remove(key);
    }

    public ConcurrentHashMap<String, String> getUrlConcurrentHashMap() {
        return urlParams;
    }

    ConcurrentHashMap<String, File> getFileConcurrentHashMap() {
        return fileParams;
    }
}
