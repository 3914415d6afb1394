/*
 * Tracks network availability for IMCoreService. On each connectivity broadcast it refreshes the
 * service's network fields, starts or stops location tracking, and triggers a connect when the
 * network comes back and no live connection exists. It ignores all broadcasts while a login
 * conflict is recorded.
 */
package com.dalvinix.groupchat.im.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.manager.LocationTracker;
import com.dalvinix.groupchat.util.Logger;

final class ConnectivityReceiver extends BroadcastReceiver {

    final IMCoreService service;

    ConnectivityReceiver(IMCoreService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logDebug(IMCoreService.TAG, "CONNECTIVITY_ACTION");
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && AppCache.instance().getConflict() != AppCache.CONFLICT) {
            this.service.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            this.service.networkInfo = this.service.connectivityManager.getActiveNetworkInfo();
            if (this.service.networkInfo != null && this.service.networkInfo.isAvailable()) {
                // Acts only on the change from unavailable to available; because networkAvailable
                // starts true, a first broadcast that finds a network triggers no connect.
                if (!this.service.networkAvailable) {
                    LocationTracker.getInstance().startTracking();
                    this.service.networkAvailable = true;
                    // connectOpenfire also refuses to start a second connect thread while one is
                    // still alive.
                    if (this.service.connection == null || !this.service.connection.isConnected()) {
                        this.service.connectOpenfire();
                    }
                }
            } else {
                LocationTracker.getInstance().stopTracking();
                // Clearing the flag makes the next available broadcast count as a change, and it
                // stops connectOpenfire from starting threads in the meantime.
                this.service.networkAvailable = false;
            }
        }
    }
}
