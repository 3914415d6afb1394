package com.dalvinix.groupchat.activity;

import com.dalvinix.groupchat.model.ForumEntry;
import com.dalvinix.groupchat.model.MessageAction;
import com.dalvinix.groupchat.view.OnOperateListener;

/**
 * 列表项操作回调：删除消息项
 */
class MainActivity$4 implements OnOperateListener {
	final /* synthetic */ MainActivity this$0;

	MainActivity$4(MainActivity mainactivity1) {
		this$0 = mainactivity1;
	}

	@Override
	public void onOperate(MessageAction action, Object data) {
		MessageAction action0 = action;
		MessageAction action1 = MessageAction.DELETE;

		// Only DELETE is handled. Other actions, and data that is not a ForumEntry, are ignored.
		if (action0 != action1) {
			return;
		}

		if (data instanceof ForumEntry) {
			Object data0 = data;
			ForumEntry entry = (ForumEntry) data0;
			MainActivity mainactivity = this$0;
			ForumEntry entry0 = entry;
			boolean flag0;

			flag0 = mainactivity.deleteItemMessage(entry0);
			// The removal animation runs only when deleteItemMessage reports success.
			if (flag0) {
				MainActivity mainactivity1 = this$0;

				mainactivity1.deleteItemAnim(mainactivity1.mListView.getOperatingItemView());
			}
		}
	}
}
