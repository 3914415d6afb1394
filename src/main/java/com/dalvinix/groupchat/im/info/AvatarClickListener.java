/*
 * Opens a card popup anchored at a message item's avatar and adds a user window built from the
 * sender's uid; MessageItem.bindView attaches one to each avatar.
 */
package com.dalvinix.groupchat.im.info;

import android.view.View;

import com.dalvinix.groupchat.window.CardPopupWindow;
import com.dalvinix.groupchat.window.UserWindow;

final class AvatarClickListener implements View.OnClickListener {
	final MessageItem item;

	AvatarClickListener(MessageItem item) {
		super();
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		UserWindow user = new UserWindow(this.item.context, this.item.message.getFromUser()
				.getUid(), false);
		CardPopupWindow popupWindow = new CardPopupWindow(this.item.context);
		popupWindow.showAt(this.item.userHead);
		popupWindow.addCard(user);
	}
}
