// Stand-in for the WeChat SDK's WXAPIFactory. The IWXAPI it makes plays WeChat's part: every
// request succeeds, and the answer (errCode ERR_OK) is delivered the way WeChat delivers it, by
// starting <package>.wxapi.WXEntryActivity with the result code as an extra.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.errCode";

    private WXAPIFactory() {
    }

    /**
     * appId is ignored here, while the WeChat SDK ties the returned IWXAPI to that app id.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        final Context appContext = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                // req is never read, so its scene and message go nowhere, and every send answers
                // ERR_OK.
                Intent intent = new Intent();
                intent.setClassName(appContext, appContext.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
