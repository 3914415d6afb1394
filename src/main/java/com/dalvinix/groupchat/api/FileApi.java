/*
 * Uploads one local file through BaseApi.postRequest under the "Filedata" key, optionally tagged
 * with a group id. The reply is parsed into a FileList.
 */
package com.dalvinix.groupchat.api;

import android.text.TextUtils;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.FileList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.groupchat.tool.ToolHelper;

import java.io.File;

public final class FileApi extends BaseApi {
    private static FileApi instance = null;
    
    private FileApi() {
    }
    
    public static FileApi getInstance() {
        if (instance == null) {
            instance = new FileApi();
        }
        return instance;
    }
    
    public static void uploadFile(String fileLocalPath, String forumId,
            RequestListener requestListener) {
        RequestMap params = new RequestMap();
        // The path is only wrapped in a File; whether it exists is not checked here.
        File uploadFile = new File(fileLocalPath);
        params.put("Filedata", uploadFile);
        // A null or empty forumId sends no "id" at all.
        if (!TextUtils.isEmpty(forumId))
            params.put("id", forumId);
        postRequest(ToolHelper.getIndexUrl(Api.filemessage), true, params, requestListener,
                FileList.class);
    }
}
