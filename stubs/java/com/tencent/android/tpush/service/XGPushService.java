// Stand-in for the Tencent XG push SDK's XGPushService: the push service the app starts; with no
// push server it has nothing to do and cannot be bound.
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
