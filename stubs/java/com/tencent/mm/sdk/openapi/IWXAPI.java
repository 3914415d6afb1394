// Stand-in for the WeChat SDK's IWXAPI: sends requests to WeChat and reads its answers from the
// intent that starts the app's wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Only two methods are declared here; the SDK's IWXAPI also has registerApp and isWXAppInstalled,
 * among others.
 */
public interface IWXAPI {
    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
