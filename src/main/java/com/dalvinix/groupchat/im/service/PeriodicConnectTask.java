/*
 * Heartbeat task that the service runs every ten minutes from startup, calling connectOpenfire on
 * the heartbeat timer thread.
 */
package com.dalvinix.groupchat.im.service;

import java.util.TimerTask;

final class PeriodicConnectTask extends TimerTask {

    final IMCoreService service;

    PeriodicConnectTask(IMCoreService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.connectOpenfire();
    }

}
