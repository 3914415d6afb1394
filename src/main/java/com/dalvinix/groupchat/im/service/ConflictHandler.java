/*
 * Handles a login conflict on the thread whose looper this handler was created on. It always
 * records the conflict in AppCache. When a visible BaseActivity is on top, it also clears chat
 * notifications, opens MainActivity, announces the conflict on EventBus and drops the XMPP
 * connection.
 */
package com.dalvinix.groupchat.im.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.activity.BaseActivity;
import com.dalvinix.groupchat.activity.MainActivity;
import com.dalvinix.groupchat.im.manager.ChatNotificationManager;
import com.dalvinix.groupchat.im.manager.XmppConnectionManager;
import com.dalvinix.groupchat.model.LabeledCount;

import de.greenrobot.event.EventBus;

final class ConflictHandler extends Handler {

    final IMCoreService service;

    ConflictHandler(IMCoreService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Set first and unconditionally, so connectOpenfire and ConnectivityReceiver stop
        // reconnecting even when no screen is showing.
        AppCache.instance().setConflict(AppCache.CONFLICT);
        Activity activity = SysApplication.getInstance().getTopActivity();
        if (activity != null) {
            if ((activity instanceof BaseActivity) && ((BaseActivity) activity).isVisible()) {
                ChatNotificationManager.getInstance().cancelAll();
                SysApplication.startActivity(activity, MainActivity.class);
                EventBus.getDefault().post(new LabeledCount("android.intent.action.ERROR_CONFLICT"));
                XmppConnectionManager.getInstance().disconnect();
                // This schedules a reconnect after 3000 ms, but connectOpenfire then does nothing
                // because the conflict flag is already set.
                this.service.connectionListener.connectionClosed();
            }
        }
    }
}
