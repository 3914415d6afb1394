package com.dalvinix.groupchat.activity;

import android.view.MotionEvent;
import android.view.View;

import com.dalvinix.groupchat.util.Logger;

/**
 * 触摸时仅输出日志，不消费事件
 */
class MainActivity$7 implements View.OnTouchListener {
	final /* synthetic */ MainActivity this$0;

	MainActivity$7(MainActivity mainactivity1) {
		this$0 = mainactivity1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionevent) {
		Logger.log("onTouch");
		// Returning false leaves the event to the view's own handling; this only logs.
		return false;
	}
}
