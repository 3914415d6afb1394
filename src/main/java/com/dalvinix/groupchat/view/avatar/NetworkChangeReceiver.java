/*
 * Broadcast receiver that holds one UserHeadView. On any broadcast, whatever its action, it calls
 * displayImage with the view's stored imageUrl when that is non-null and NetworkUtils reports a
 * network.
 */
package com.dalvinix.groupchat.view.avatar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvinix.groupchat.util.NetworkUtils;

/**
 * Registered by a UserHeadView whose avatar failed to load: once the network is back, the avatar
 * is requested again.
 */
final class NetworkChangeReceiver extends BroadcastReceiver {
    final UserHeadView headView;

    NetworkChangeReceiver(UserHeadView view) {
        headView = view;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (headView.imageUrl != null && NetworkUtils.isNetworkAvailable(context)) {
            headView.displayImage(headView.imageUrl);
        }
    }
}
