/*
 * Runs resetMarks on the thread that created it for message 0, which addMarkers and camera stops
 * post; other messages are ignored.
 */
package com.dalvinix.groupchat.activity;

import android.os.Handler;
import android.os.Message;

class MapHandler extends Handler {
private final ForumResponseActivity ctx;

MapHandler(ForumResponseActivity ctx) {
    this.ctx = ctx;
}

@Override
public void handleMessage(Message msg) {
    super.handleMessage(msg);
    switch (msg.what) {
        case 0:
            ctx.resetMarks();
            break;
        default:
            break;
    }
}
}
