/*
 * Handles a tap on SoundRecordLayout's edit button. If the last publish time kept in AppCache is
 * not today, it opens ForumTextInputActivity with the layout's publish settings as JSON. Otherwise
 * it only toasts that today's allowance is used up.
 */
package com.dalvinix.groupchat.view.soundview;

import android.os.Bundle;
import android.view.View;

import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.activity.ForumTextInputActivity;
import com.dalvinix.groupchat.model.ConversationInfo;
import com.dalvinix.groupchat.util.DateUtils;
import com.dalvinix.groupchat.util.ToastUtils;

/**
 * 编辑文本模式的点击事件
 * 
 */
final class PublishEditClickListener implements View.OnClickListener {
	final SoundRecordLayout layout;

	PublishEditClickListener(SoundRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View view) {
		// The stored time is parsed with Long.parseLong, which throws NumberFormatException if the
		// value is null or not numeric.
		if (DateUtils.isNotToday(Long.parseLong(AppCache.instance()
				.getPulbishForumTime()))) {
			// Without settings from setPublishProperty, a default ConversationInfo with pinned set
			// to false is created and kept on the layout for later taps.
			if (layout.publishProperty == null) {
				layout.publishProperty = new ConversationInfo();
				layout.publishProperty.setPinned(false);
			}
			Bundle bundle = new Bundle();
			// The settings travel under the key "publishProperty" as a JSON string.
			bundle.putString("publishProperty",
					Utils.json(layout.publishProperty));
			SysApplication.startActivity(layout.context,
					ForumTextInputActivity.class, bundle);
		} else {
			ToastUtils.showShortToast("亲,今天的权限已经用完了");
		}
	}
}
