// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, with its result code.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;

    /**
     * Only three codes exist here; the WeChat SDK also defines others such as ERR_COMM (-1) and
     * ERR_SENT_FAILED (-3).
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
