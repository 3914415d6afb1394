/*
 * Broadcast receiver that holds one DoubanImageView. On any broadcast it calls the view's
 * loadImage again with the view's own imageUrl, but only when that address is set and NetworkUtils
 * reports a network. It never reads the intent's action.
 */
package com.dalvinix.groupchat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvinix.groupchat.util.NetworkUtils;

/**
 * Registered by a DoubanImageView whose picture failed to load: once the network is back, the
 * picture is requested again.
 */
final class ConnectivityChangeReceiver extends BroadcastReceiver {
    final DoubanImageView imageView;

    ConnectivityChangeReceiver(DoubanImageView view) {
        imageView = view;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (imageView.imageUrl != null && NetworkUtils.isNetworkAvailable(context)) {
            imageView.loadImage(imageView.imageUrl);
        }
    }
}
