/*
 * Wraps one ServerClock sync call as a Runnable so that it runs on its own thread.
 */
package com.dalvinix.groupchat;

import com.dalvinix.groupchat.im.manager.ServerClock;

/**
 * Runs the ServerClock sync on the thread started in SysApplication.onCreate.
 */
final class ServerClockSyncTask implements Runnable {
    final SysApplication application;

    ServerClockSyncTask(final SysApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        // Acts on the process-wide ServerClock singleton, not on the application passed in.
        ServerClock.getInstance().sync();
    }
}
