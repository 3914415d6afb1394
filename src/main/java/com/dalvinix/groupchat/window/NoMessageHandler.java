/*
 * Dismisses its NoMessageWindow when a message with what 0 arrives; any other message is ignored.
 */
package com.dalvinix.groupchat.window;

import android.os.Handler;
import android.os.Message;

final class NoMessageHandler extends Handler {
	final NoMessageWindow owner;

	NoMessageHandler(NoMessageWindow noMessageWindow) {
		this.owner = noMessageWindow;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what){
			case 0:
				owner.dismiss();
				break;
		}
	}
}
