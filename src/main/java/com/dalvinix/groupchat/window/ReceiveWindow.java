/*
 * Rule window with no icon and a single left button. Pressing it loads the stored event messages
 * and attaches a MessageAdapter over them, or toasts that there are none.
 */
package com.dalvinix.groupchat.window;

import android.content.Context;

import com.dalvinix.core.model.im.SystemBisEventMessage;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.util.ToastUtils;

import java.util.List;

public final class ReceiveWindow extends RuleWindow {
	public ReceiveWindow(Context context) {
		super(context, 0, "开始接收");
		setTexts("准备接收召集令！", "　　在这里，你能所接收到的召集令全部都来自于你的朋友圈好友。", "ps：朋友圈=通讯录好友+通讯录好友的好友");
	}

	@Override
	public final void onButtonClick(int buttonId) {
		switch(buttonId) {
			case BUTTON_LEFT:
				List<SystemBisEventMessage> eventMessages = MessageDBOperator.getInstance().getBisEventInfo();
				if (eventMessages.size() > 0) {
					attachAdapter(new MessageAdapter(getContext(), eventMessages));
				} else {
					ToastUtils.showToast("暂无新的召集令");
				}
				// The window closes in both cases, after the adapter is attached or the toast is
				// shown.
				dismiss();
				break;
		}
	}
}
