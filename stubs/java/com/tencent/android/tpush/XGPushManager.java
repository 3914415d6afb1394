// Stand-in for the Tencent XG push SDK's XGPushManager: registration only remembers the account
// (no push server is reached); getRegisteredAccount() tells which one, or null.
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushManager {
    private static String registeredAccount;

    private XGPushManager() {
    }

    public static void registerPush(Context context, String account) {
        registeredAccount = account;
    }

    public static void unregisterPush(Context context) {
        registeredAccount = null;
    }

    public static String getRegisteredAccount() {
        return registeredAccount;
    }
}
