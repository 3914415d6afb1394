/*
 * Thin static aliases: isAvailable and isNetworkAvailable both answer
 * NetworkUtils.isNetworkAvailable and isConnected answers isNetworkConnected, so any change to the
 * rules belongs in NetworkUtils.
 */
package com.dalvinix.groupchat.util;

import android.content.Context;

/**
 * The network checks under the names some screens use; NetworkUtils answers them.
 */
public final class NetworkChecker {

    public static boolean isAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
