/*
 * Lazily builds one IWXAPI from the first caller's application context and reuses it. Both share
 * methods fill a web-page message with a URL, title and description and send it. Type 2 picks the
 * timeline and any other value picks the chat scene. shareUrl uses the app name as the title with
 * an empty description, while shareForum uses the poster's name as the description.
 */
package com.dalvinix.groupchat.tool;

import android.content.Context;
import android.text.TextUtils;

import com.dalvinix.core.model.common.Forum;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat. Type 1 sends it to a chat, type 2 to the timeline.
 */
public final class WeChatShare {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static WeChatShare instance;

    private final Context mContext;
    private final IWXAPI mApi;

    private WeChatShare(Context context) {
        mContext = context;
        mApi = WXAPIFactory.createWXAPI(context, APP_ID);
    }

    public static synchronized WeChatShare getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton does not hold an activity;
            // the contexts of later callers are ignored.
            instance = new WeChatShare(context.getApplicationContext());
        }
        return instance;
    }

    public IWXAPI getApi() {
        return mApi;
    }

    public void shareUrl(int type, String url) {
        share(type, url, mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString(), "");
    }

    /** A voice forum has no title; the app name stands in for it. */
    public void shareForum(int type, Forum forum, String url) {
        String title = TextUtils.isEmpty(forum.getTitle())
                ? mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString() : forum.getTitle();
        // A forum without a user gets an empty description.
        share(type, url, title, forum.getUser() != null ? forum.getUser().getName() : "");
    }

    private void share(int type, String url, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = type == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mApi.sendReq(req);
    }
}
