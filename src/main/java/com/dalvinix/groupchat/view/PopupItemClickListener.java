/*
 * Handles a tap on a popup item. It reads the item's index from the view's tag, gives the matching
 * MessageAction and the popup's parameter to the listener if one is set, then closes the shared
 * popup.
 */
package com.dalvinix.groupchat.view;

import android.view.View;

final class PopupItemClickListener
		implements android.view.View.OnClickListener {

	final OperatePopup popup;

	PopupItemClickListener(OperatePopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onClick(View view) {
		int index = ((Integer) view.getTag()).intValue();
		if (popup.listener != null)
			popup.listener.onOperate(popup.items.get(index),
					popup.operateParam);
		OperatePopup.instance.dismiss();
	}
}
