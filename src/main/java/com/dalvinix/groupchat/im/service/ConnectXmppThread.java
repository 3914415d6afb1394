package com.dalvinix.groupchat.im.service;

import com.dalvinix.core.utils.Constant;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.im.manager.ServerClock;
import com.dalvinix.groupchat.im.manager.XmppConnectionManager;
import com.dalvinix.groupchat.model.ConnectionStateEvent;
import com.dalvinix.groupchat.util.Logger;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * Makes one connect-and-login attempt for the service. Every path ends in the finally block, which
 * either announces the login or schedules the next attempt.
 */
final class ConnectXmppThread extends Thread {
	final IMCoreService service;

	ConnectXmppThread(IMCoreService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		try {
			Logger.debug(IMCoreService.TAG, "ConnectXmppThread : run");
			EventBus.getDefault().post(new ConnectionStateEvent(0));
			ServerClock.getInstance().sync();

			// After ten failed attempts the old connection is closed and dropped, so the next step
			// builds a fresh one instead of retrying it.
			if (service.mConnection != null && service.mReconnectCount >= 10) {
				Logger.debug(IMCoreService.TAG, "ConnectXmppThread : mReconnectCount > 10");

				if (service.mConnection.isConnected()) { 
					service.mConnection.disconnect(); 
				}

				service.mConnection = null;
			}

			if (service.mConnection == null) {
				Logger.debug(IMCoreService.TAG, "ConnectXmppThread : initConnection");
				service.mReconnectCount = 0;
				service.mConnection = XmppConnectionManager.getInstance().initConnection();

			}

			if (!service.mConnection.isConnected()) {
				Logger.debug(IMCoreService.TAG, "ConnectXmppThread : connect");
				service.mConnection.connect();
				// The listener is removed before it is added, so repeated connects never register
				// it twice.
				service.mConnection.removeConnectionListener(service.mConnectionListener);
				service.mConnection.addConnectionListener(service.mConnectionListener);
			}

			if (!service.mConnection.isAuthenticated()) {
				String username = AppCache.instance().getCurUser().getUid();
				String password = AppCache.instance().getPassword();
				Logger.debug(IMCoreService.TAG, "ConnectXmppThread : start login " + username);
				service.mConnection.login(username,  password, Constant.XMPP_RESOURCE_APP_CHAT);
				service.removeListeners();
				service.afterLogin();
			}
		} catch (XMPPException e) {
			Logger.error(IMCoreService.TAG, "ConnectXmppThread : XMPPException = " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Logger.error(IMCoreService.TAG, "ConnectXmppThread : Exception = " + e.getMessage());
		} finally {
			// Success is judged by the connection's state, not by whether an exception was thrown.
			if (service.mConnection != null && service.mConnection.isAuthenticated()) {
				EventBus.getDefault().post(new ConnectionStateEvent(3));
				service.mConnection.sendPacket(new Presence(Presence.Type.available));
				Logger.error(IMCoreService.TAG, "ConnectXmppThread : login successful");
				service.mReconnectCount = 0;
			} else {
				// Each failure raises the counter and schedules another run in 2000 ms. At 10, the
				// next run rebuilds the connection.
				service.mReconnectCount++;
				EventBus.getDefault().post(new ConnectionStateEvent(1));
				service.scheduleReconnect(2000L);
			}
		}
	
	}
}
