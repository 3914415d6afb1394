/*
 * Runs one connect-and-login attempt against the XMPP server on a separate thread. It reads and
 * replaces the connection, retry counter and connection listener held by the shared IMCoreService.
 * The attempt posts state code 0, syncs the server clock, then connects and logs in as the cached
 * user, doing only the steps the connection still lacks. The finally block decides the outcome
 * from whether the connection ended up authenticated: success posts code 3, announces available
 * presence and clears the counter, and anything else counts a retry, posts code 1 and schedules
 * another attempt in two seconds.
 */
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

final class ConnectXmppThread extends Thread {
	final IMCoreService service;

	ConnectXmppThread(IMCoreService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		try {
			Logger.logDebug(IMCoreService.TAG, "ConnectXmppThread : run");
			EventBus.getDefault().post(new ConnectionStateEvent(0));
			ServerClock.getInstance().sync();

			// Once ten or more attempts have failed, the old connection is dropped so the next
			// block builds a fresh one and restarts the count at zero.
			if (service.connection != null && service.retryCount >= 10) {
				Logger.logDebug(IMCoreService.TAG, "ConnectXmppThread : mReconnectCount > 10");

				if (service.connection.isConnected()) { 
					service.connection.disconnect(); 
				}

				service.connection = null;
			}

			if (service.connection == null) {
				Logger.logDebug(IMCoreService.TAG, "ConnectXmppThread : initConnection");
				service.retryCount = 0;
				service.connection = XmppConnectionManager.getInstance().initConnection();

			}

			if (!service.connection.isConnected()) {
				Logger.logDebug(IMCoreService.TAG, "ConnectXmppThread : connect");
				service.connection.connect();
				// Removing before adding keeps the service listener registered once when a later
				// run connects the same connection again.
				service.connection.removeConnectionListener(service.connectionListener);
				service.connection.addConnectionListener(service.connectionListener);
			}

			if (!service.connection.isAuthenticated()) {
				String username = AppCache.instance().getCurUser().getUid();
				String password = AppCache.instance().getPassword();
				Logger.logDebug(IMCoreService.TAG, "ConnectXmppThread : start login " + username);
				service.connection.login(username,  password, Constant.XMPP_RESOURCE_APP_CHAT);
				// Message listeners are re-registered only after login returns without throwing,
				// so a failed login leaves them untouched.
				service.removeListeners();
				service.addListeners();
			}
		} catch (XMPPException e) {
			Logger.logError(IMCoreService.TAG, "ConnectXmppThread : XMPPException = " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Logger.logError(IMCoreService.TAG, "ConnectXmppThread : Exception = " + e.getMessage());
		} finally {
			// The outcome is judged here rather than inside the try, so an exception at any step
			// still ends in either the success path or a scheduled retry.
			if (service.connection != null && service.connection.isAuthenticated()) {
				EventBus.getDefault().post(new ConnectionStateEvent(3));
				service.connection.sendPacket(new Presence(Presence.Type.available));
				Logger.logError(IMCoreService.TAG, "ConnectXmppThread : login successful");
				service.retryCount = 0;
			} else {
				service.retryCount++;
				EventBus.getDefault().post(new ConnectionStateEvent(1));
				service.scheduleReconnect(2000L);
			}
		}
	
	}
}
