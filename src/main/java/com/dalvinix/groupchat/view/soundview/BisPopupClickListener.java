/*
 * Handles a tap on the bubble shown by ForumPopupRunnable. It builds a fresh CardPopupWindow,
 * reloads the stored BisEvent messages and, if there are any, shows them stacked in a
 * MessageAdapter. With an empty list nothing is shown.
 */
package com.dalvinix.groupchat.view.soundview;

import android.view.View;

import com.dalvinix.core.model.im.SystemBisEventMessage;
import com.dalvinix.groupchat.activity.BaseActivity;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.window.CardPopupWindow;
import com.dalvinix.groupchat.window.MessageAdapter;

import java.util.List;

final class BisPopupClickListener implements View.OnClickListener {
	final SoundRecordLayout layout;

	BisPopupClickListener(SoundRecordLayout soundRecordLayout) {
		this.layout = soundRecordLayout;
	}

	@Override
	public final void onClick(View view) {
		CardPopupWindow popupWindow =  new CardPopupWindow(layout.context);
		popupWindow.dismiss();
		List<SystemBisEventMessage> bisEventList = MessageDBOperator
				.getInstance().getBisEventInfo();
		// The list is read again at tap time, so messages read or removed since the bubble
		// appeared are not shown.
		if (bisEventList.size() > 0) {
			MessageAdapter window = new MessageAdapter(layout.context, bisEventList);
			popupWindow.addStack(window);
			popupWindow.show((BaseActivity) layout.context);
		}
	}
}
