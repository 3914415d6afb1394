// Stand-in for the Tencent XG push SDK's XGPushConfig: the stand-in has no debug output to switch.
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushConfig {
    private XGPushConfig() {
    }

    public static void enableDebug(Context context, boolean debug) {
    }
}
