/*
 * Smack connection callbacks for IMCoreService. Each callback publishes a ConnectionStateEvent on
 * EventBus, and a close or a failed reconnect also books a new attempt through the service's
 * reconnect timer. A close caused by a stream conflict goes to the conflict handler instead of
 * reconnecting.
 */
package com.dalvinix.groupchat.im.service;

import com.dalvinix.groupchat.model.ConnectionStateEvent;
import com.dalvinix.groupchat.util.Logger;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.ConnectionListener;

final class ConnectionEventListener implements ConnectionListener {

    final IMCoreService service;

    ConnectionEventListener(IMCoreService service) {
        this.service = service;
    }

    @Override
    public final void connectionClosed() {
        Logger.logDebug(IMCoreService.TAG, "connectionClosed");
        EventBus.getDefault().post(new ConnectionStateEvent(1));
        // A normal close waits 3000 ms, while error closes and failed reconnects wait 1500 ms.
        this.service.scheduleReconnect(3000);
    }

    @Override
    public final void connectionClosedOnError(Exception e) {
        Logger.logDebug(IMCoreService.TAG, "connectionClosedOnError : " + e.getMessage());
        EventBus.getDefault().post(new ConnectionStateEvent(1));
        // Matches the exact message text, so any other wording of the error takes the reconnect
        // path.
        if (!"stream:error (conflict)".equals(e.getMessage())) {
            this.service.scheduleReconnect(1500);
        } else {
            // Posting to the handler moves the activity work onto the handler's looper thread
            // rather than the thread delivering this callback.
            this.service.conflictHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public final void reconnectingIn(int seconds) {
        Logger.logDebug(IMCoreService.TAG, "reconnectingIn : " + seconds);
        EventBus.getDefault().post(new ConnectionStateEvent(2));
    }

    @Override
    public final void reconnectionFailed(Exception e) {
        Logger.logDebug(IMCoreService.TAG, "reconnectionFailed : " + e.getMessage());
        EventBus.getDefault().post(new ConnectionStateEvent(1));
        this.service.scheduleReconnect(1500);
    }

    @Override
    public final void reconnectionSuccessful() {
        Logger.logDebug(IMCoreService.TAG, "reconnectionSuccessful  ");
        EventBus.getDefault().post(new ConnectionStateEvent(3));
    }
}
