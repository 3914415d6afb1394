/*
 * Maps each group action to one endpoint from Api, resolved through ToolHelper.getIndexUrl. Every
 * call except unApplyForum goes through BaseApi.postRequest with isLogin true, so a cached uid is
 * attached as "mid". Callers either pass a ready RequestMap or pass ids that are sent as "id" and
 * "uid". Replies are parsed into ForumList, UserList or a plain JSONData status.
 */
package com.dalvinix.groupchat.api;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.ForumList;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.groupchat.tool.ToolHelper;

public final class ForumApi extends BaseApi {
    private static ForumApi instance = null;
    
    private ForumApi() {
    }
    
    /**
     * Lazily creates the shared instance. The request methods are static and do not need it.
     */
    public static ForumApi getInstance() {
        if (instance == null) {
            instance = new ForumApi();
        }
        return instance;
    }
    
    /**
     * 创建群
     */
    public static void postForum(RequestMap params, RequestListener requestListener) {
        // The caller's map is sent as-is, except that postRequest writes "mid" and "appid" into
        // that same map object.
        postRequest(ToolHelper.getIndexUrl(Api.postforum), true, params, requestListener,
                ForumList.class);
    }
    
    /**
     * 解散群
     */
    public static void deleteForum(String forumId, RequestListener requestListener) {
        RequestMap params = new RequestMap();
        // The group id goes out as "id". The user "mid" is added by postRequest.
        params.put("id", forumId);
        postRequest(ToolHelper.getIndexUrl(Api.deleteforum), true, params, requestListener,
                JSONData.class);
    }
    
    /**
     * 获取群详情
     * @param fid  群id
     */
    public static void getForumInfo(String fid, String mtime, RequestListener requestListener) {
        RequestMap params = new RequestMap();
        params.put("id", fid);
        // ForumNetworkManager passes "0" here when it has no full stored copy of the group, and
        // the stored mtime otherwise.
        params.put("mtime", mtime);
        postRequest(ToolHelper.getIndexUrl(Api.foruminfo), true, params, requestListener,
                ForumList.class);
    }
    
    public static void getForumMembers(RequestMap params, RequestListener requestListener) {
        // Apart from "mid" and "appid", every parameter comes from the caller's map.
        postRequest(ToolHelper.getIndexUrl(Api.forummembers), true, params, requestListener,
                UserList.class);
    }
    
    public static void joinForum(String forumId, RequestListener requestListener) {
        RequestMap params = new RequestMap();
        params.put("id", forumId);
        postRequest(ToolHelper.getIndexUrl(Api.joinforum), true, params, requestListener,
                JSONData.class);
    }

    public static void acceptJoin(String forumId, String uid, RequestListener requestListener) {
        RequestMap params = new RequestMap();
        params.put("id", forumId);
        // This "uid" names the user being accepted, which is a different value from the acting
        // user's "mid" that postRequest adds.
        params.put("uid", uid);
        postRequest(ToolHelper.getIndexUrl(Api.joinaccept), true, params, requestListener,
                JSONData.class);
    }
    
    public static void kickMember(RequestMap params, RequestListener requestListener) {
        // The caller's map must already hold what the kick endpoint needs; only "mid" and "appid"
        // are added.
        postRequest(ToolHelper.getIndexUrl(Api.forumkick), true, params, requestListener,
                JSONData.class);
    }
    
    public static void quitForum(String id, RequestListener requestListener) {
        RequestMap params = new RequestMap();
        params.put("id", id);
        postRequest(ToolHelper.getIndexUrl(Api.quitforum), true, params, requestListener,
                JSONData.class);
    }
    
    public static void updateForumSetting(RequestMap params, RequestListener requestListener) {
        // Apart from "mid" and "appid", every parameter comes from the caller's map.
        postRequest(ToolHelper.getIndexUrl(Api.forumsetting), true, params, requestListener,
                JSONData.class);
    }

    public static void unApplyForum(String forumId, RequestListener requestListener) {
        RequestMap params = new RequestMap();
        // The group id is sent as "id" in the query string.
        params.put("id", forumId);
        // getRequest has no isLogin flag, so "mid" is added whenever a uid is cached.
        getRequest(ToolHelper.getIndexUrl(Api.unApply), params, requestListener,
                JSONData.class);
    }
    
}
