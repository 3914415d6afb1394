/*
 * Turns each account action into a request to an Api endpoint resolved through
 * ToolHelper.getIndexUrl. Replies are parsed into UserList, TeamList, LegalList or JSONData. Most
 * calls are POSTs through BaseApi.postRequest with isLogin true. register passes false, so no uid
 * is attached, while requestVcode and verifyCode use getRequest and put their parameters in the
 * URL. Calls that take a RequestMap send it as given, plus "mid" and "appid".
 */
package com.dalvinix.groupchat.api;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.LegalList;
import com.dalvinix.core.model.common.TeamList;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.tool.ToolHelper;

import java.io.File;

public final class UserApi extends BaseApi {
    
    private static UserApi instance;
    
    private UserApi() {
    }
    
    public static UserApi getInstance() {
        if (instance == null) {
            instance = new UserApi();
        }
        return instance;
    }
    
    public static void getTeams(RequestListener requestListener) {
        // params is null, so postRequest adds neither "mid" nor "appid" and no body parameters are
        // sent.
        postRequest(ToolHelper.getIndexUrl(Api.getteam), true, null, requestListener, TeamList.class);
    }
    
    public static void saveUser(RequestMap params, RequestListener requestListener) {
        postRequest(ToolHelper.getIndexUrl(Api.saveuser), true, params, requestListener,
                UserList.class);
    }
    
    public static void logout(String mid, RequestListener requestListener) {
        RequestMap params = new RequestMap();
        // postRequest later writes the cached uid under this same "mid" key whenever a uid is
        // cached.
        params.put("mid", mid);
        postRequest(ToolHelper.getIndexUrl(Api.logout), true, params, requestListener,
                JSONData.class);
    }
    
    public static void requestVcode(String cellphone, String repassword,
            RequestListener requestListener) {
        RequestMap params = new RequestMap();
        params.put("cellphone", cellphone);
        params.put("repassword", repassword);
        // When repassword is "1" the current user's uid is sent as well; a null repassword throws
        // a NullPointerException here.
        if (repassword.equals("1")) {
            params.put("uid", AppCache.instance().getCurUser().getUid());
        }
        getRequest(ToolHelper.getIndexUrl(Api.vcode), params, requestListener, UserList.class);
    }
    
    public static void getLegalList(RequestListener requestListener) {
        // Like getTeams, this passes null params, so no "mid" or "appid" goes out.
        postRequest(ToolHelper.getIndexUrl(Api.getLegal), true, null, requestListener,
                LegalList.class);
    }
    
    public static void sendFeedback(RequestMap params, RequestListener requestListener) {
        postRequest(ToolHelper.getIndexUrl(Api.feedback), true, params, requestListener,
                JSONData.class);
    }
    
    /**
     * 根据用户ID获取用户信息
     */
    public static void getUserInfo(String uid, RequestListener requestListener) {
        RequestMap params = new RequestMap();
        // mtime is the current time in seconds from ToolHelper, so each lookup carries a fresh
        // value.
        params.put("mtime", String.valueOf(ToolHelper.currentTimeSeconds()));
        params.put("uid", uid);
        postRequest(ToolHelper.getIndexUrl(Api.userinfo), true, params, requestListener,
                UserList.class);
    }
    
    public static void resetPassword(String password, String cellphone,
            RequestListener requestListener) {
        RequestMap params = new RequestMap();
        params.put("password", password);
        // The cellphone number is sent under the "uid" key.
        params.put("uid", cellphone);
        postRequest(ToolHelper.getIndexUrl(Api.repassword), true, params, requestListener,
                UserList.class);
    }
    
    public static void register(RequestMap params, RequestListener requestListener) {
        // With isLogin false no "mid" is attached even if a user is cached; only "appid" is added.
        postRequest(ToolHelper.getIndexUrl(Api.register), false, params, requestListener,
                UserList.class);
    }
    
    public static void verifyCode(String cellphone, String vcode, RequestListener requestListener) {
        RequestMap params = new RequestMap();
        params.put("cellphone", cellphone);
        params.put("verifycode", vcode);
        // Sent as a GET, so cellphone and verifycode travel in the URL.
        getRequest(ToolHelper.getIndexUrl(Api.verify), params, requestListener, UserList.class);
    }
    
    public static void updateSetting(RequestMap params, RequestListener requestListener) {
        postRequest(ToolHelper.getIndexUrl(Api.usersetting), true, params, requestListener,
                JSONData.class);
    }
    
    public static void login(String tel, String psw, RequestListener requestListener) {
        RequestMap params = new RequestMap();
        params.put("cellphone", tel);
        params.put("password", psw);
        // isLogin is true, so a uid still cached in AppCache is attached as "mid".
        postRequest(ToolHelper.getIndexUrl(Api.login), true, params, requestListener,
                UserList.class);
    }

    public static void saveAvatar(String localPath, String md5,
            RequestListener listener) {
        RequestMap params = new RequestMap();
        // avatartime is the current time in seconds, and "upload" carries the md5 the caller
        // supplies for the file.
        params.put("avatartime", String.valueOf(ToolHelper.currentTimeSeconds()));
        params.put("upload", md5);
        File uploadFile = new File(localPath);
        params.put("Filedata", uploadFile);
        postRequest(ToolHelper.getIndexUrl(Api.saveavatar), true, params, listener,
                UserList.class);
    }
    
}
