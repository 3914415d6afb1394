/*
 * One-shot timer task that runs connectOpenfire on the reconnect timer's thread once the delay
 * given to scheduleReconnect has passed.
 */
package com.dalvinix.groupchat.im.service;

import java.util.TimerTask;

final class DelayedConnectTask extends TimerTask {

    final IMCoreService service;

    DelayedConnectTask(IMCoreService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.connectOpenfire();
    }

}
