/*
 * Shared request builders for the API classes below. Each adds the cached user's uid as "mid" and
 * the app id as "appid" to the parameters, and attaches a User-Agent built from the app version
 * and the device build. It then hands the call to the RequestManager singleton along with the
 * class the reply is parsed into. getRequest folds the parameters into the URL, while postRequest
 * sends them as the body and lets the caller decide whether the uid is attached.
 */
package com.dalvinix.groupchat.api;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.utils.Constant;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseApi {
    protected static LoadControler getRequest(String url, RequestMap params,
            RequestListener requestListener, Class<?> clazz) {
        // With null params neither "mid" nor "appid" is added.
        if (params != null) {
            String uid = AppCache.instance().getCurUser().getUid();
            // A uid that ToolHelper reports as zero or empty is left out, so with no signed-in
            // user no "mid" is sent.
            if (!ToolHelper.isZeroOrEmpty(uid)) {
                params.put("mid", uid);
            }
            params.put("appid", Constant.APP_CHAT);
        }
        // The query string from HttpUtils is joined to the URL after a "/", so a GET carries no
        // body.
        url += "/" + HttpUtils.buildQueryString(params);
        Map<String, String> headers = new HashMap<String, String>();
        // The header reads: version name, "/", version code, then the Android release, the
        // manufacturer and the build id.
        headers.put("User-Agent", String.format("%s/%s;Linux; Android %s; %s Build/%s",
                SysApplication.getInstance().getVersionName(),
                SysApplication.getInstance().getVersionCode(), android.os.Build.VERSION.RELEASE,
                android.os.Build.MANUFACTURER, android.os.Build.ID));
        return RequestManager.getInstance().get(url, requestListener, headers, 0, clazz);
    }
    
    protected static LoadControler postRequest(String url, boolean isLogin, RequestMap params,
            RequestListener requestListener, Class<?> clazz) {
        if (params != null) {
            String uid = AppCache.instance().getCurUser().getUid();
            // Unlike getRequest, the uid is attached only when isLogin is true; register is the
            // one caller here that passes false.
            if (!ToolHelper.isZeroOrEmpty(uid) && isLogin) {
                params.put("mid", uid);
            }
            params.put("appid", Constant.APP_CHAT);
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", String.format("%s/%s;Linux; Android %s; %s Build/%s",
                SysApplication.getInstance().getVersionName(),
                SysApplication.getInstance().getVersionCode(), android.os.Build.VERSION.RELEASE,
                android.os.Build.MANUFACTURER, android.os.Build.ID));
        // The returned LoadControler is ignored by every caller shown here.
        return RequestManager.getInstance().post(url, params, headers, requestListener, 0, clazz);
    }
}
