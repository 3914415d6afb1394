package com.dalvinix.groupchat.activity;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 通讯录数据库数据变更回调
 */
class MainActivity$6 extends ContentObserver {
	final /* synthetic */ MainActivity this$0;

	MainActivity$6(MainActivity mainactivity, Handler handler) {
		super(handler);
		this$0 = mainactivity;
	}

	@Override
	public void onChange(boolean flag) {
		super.onChange(flag);
		Handler handler = this$0.mContactChangeHandler;
		// Removing pending message 0 before reposting it debounces bursts of changes: processing
		// runs once, 3 s after the last change.
		int i = 0;
		handler.removeMessages(i);
		Handler handler0 = this$0.mContactChangeHandler;
		long l = 3000L;
		handler0.sendEmptyMessageDelayed(i, l);
	}
}
