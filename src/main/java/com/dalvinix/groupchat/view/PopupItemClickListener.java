package com.dalvinix.groupchat.view;

import android.view.View;

import com.dalvinix.groupchat.model.MessageAction;

final class PopupItemClickListener
		implements android.view.View.OnClickListener {

	final OperatePopup popup;

	PopupItemClickListener(OperatePopup operatepopup) {
		popup = operatepopup;
	}

	@Override
	public final void onClick(View view) {
		// The tag is the item index set in showAt.
		int i = ((Integer) view.getTag()).intValue();
		if (popup.listener != null)
			popup.listener.onOperate((MessageAction) popup.items.get(i),
					popup.operateParam);
		// The popup is dismissed even when no listener is set.
		OperatePopup.instance.dismiss();
	}
}
