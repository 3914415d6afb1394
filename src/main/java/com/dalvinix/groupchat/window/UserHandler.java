/*
 * Handles replies for a UserWindow. A what 0 message re-reads the user from AppCache by id and
 * refreshes the views. Every message, whatever its code, hides the loading bar.
 */
package com.dalvinix.groupchat.window;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalvinix.groupchat.AppCache;

final class UserHandler extends Handler{
final UserWindow owner;
	
	UserHandler(UserWindow userWindow) {
		this.owner = userWindow;
	}

	@Override
	public final void handleMessage(Message msg) {		
		switch(msg.what){
			case 0:		
				owner.user = AppCache.instance().getUserById(owner.userId);	
				owner.updateViews();
				break;
		}
		owner.loadingBar.setVisibility(View.GONE);
	}
}
