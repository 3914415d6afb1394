package com.dalvinix.groupchat.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dalvinix.groupchat.SysApplication;

/**
 * 对话框按钮点击事件：打开指定帖子的回复页面
 */
class MainActivity$34 implements DialogInterface.OnClickListener {

	private final String forumId;
	final /* synthetic */ MainActivity this$0;

	MainActivity$34(MainActivity mainactivity, String s) {
		this$0 = mainactivity;
		forumId = s;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// The target page reads the post id under the key "forumId", so both sides must use the
		// same key.
		Context context = this$0.mContext;
		Class class1 = ForumResponseActivity.class;
		Bundle bundle = new Bundle();
		String s = forumId;
		String s1 = "forumId";
		bundle.putString(s1, s);
		SysApplication.startActivity(context, class1, bundle);
	}
}
