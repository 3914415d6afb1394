package com.dalvinix.groupchat.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalvinix.groupchat.async.ContactNetworkManager;

/**
 * 通讯录更新检测消息响应
 */
class MainActivity$5 extends Handler {
	final /* synthetic */ MainActivity this$0;

	MainActivity$5(MainActivity mainactivity1) {
		this$0 = mainactivity1;
	}

	@Override
	public void handleMessage(Message message) {
		// Every message, whatever its what value, triggers a contact data pass. MainActivity$6
		// posts it delayed.
		super.handleMessage(message);
		Context context = null;
		ContactNetworkManager contactnetworkmanager = ContactNetworkManager
				.newInstance(context);
		contactnetworkmanager.processContactData();
	}
}
