// Stand-in for the Baidu mobile statistics SDK's StatService: analytics calls do nothing.
package com.baidu.mobstat;

import android.content.Context;

public final class StatService {
    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEventStart(Context context, String eventId, String label) {
    }

    public static void onEventEnd(Context context, String eventId, String label) {
    }

    public static void setAppChannel(Context context, String channel, boolean withPreference) {
    }
}
