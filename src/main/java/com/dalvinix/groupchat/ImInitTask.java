package com.dalvinix.groupchat;

import com.dalvinix.groupchat.im.manager.ServerClock;

/**
 * Runs the ServerClock sync on the thread started in SysApplication.onCreate.
 */
final class ImInitTask implements Runnable {
    final SysApplication application;

    ImInitTask(final SysApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        ServerClock.getInstance().sync();
    }
}
