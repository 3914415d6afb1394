/*
 * Drives a system event view through a join request. Progress shows when the request starts and
 * hides on error or on any reply. The reply code picks what follows.
 */
package com.dalvinix.groupchat.window;

import com.android.http.RequestManager.RequestListener;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.util.ToastUtils;

final class JoinEventListener implements RequestListener {
	final SystemEventView owner;

	JoinEventListener(SystemEventView view) {
		this.owner = view;
	}

	@Override
	public final void onError(String errorMsg, String url, int actionId) {
		owner.hideProgress();
		ToastUtils.showShortToast(errorMsg);
	}

	@Override
	public final void onRequest() {
		owner.showProgress();
	}

	@Override
	public final void onSuccess(Object response, String url, int actionId, Class responseType) {
		// The response is cast to JSONData; any code outside the three cases just hides the
		// progress.
		int code = ((JSONData) response).getCode();
		owner.hideProgress();
		switch (code) {
		case 31003:		// 加入成功		
			// The event message is removed from the store and the forum is recorded as applied
			// before the hint shows; message 3 reaches the view's handler one second later.
			MessageDBOperator.getInstance().delBisEventMsg(owner.eventMessage);	
			ForumDBOperator.getInstance().insertApplyRelation(owner.eventMessage.getForum().getId(), true);
			owner.showHint("OK", 17, true);
			owner.handler.sendEmptyMessageDelayed(3,1000);						
			break;
		case 33002:		//每人每天只能参加一个活动	
			RuleWindow canNotJoinWindow = new RuleWindow(owner.getContext());
			canNotJoinWindow.setTexts( "每天只能参加一个活动", "　　有点逼格好不好，你不能两次踏入同一条河流，也不能一天加入两个不同的活动。\n　　爱爽约者不要！\n　　脚踏两条船者不要！\n　　亲，你OK吗？", "ps：退出当前活动可继续点击“想去”");
			owner.pushFrame(canNotJoinWindow);
			break;
		case 30003:
			// This code also removes the event message, but sends message 3 after half a second.
			owner.showHint("操作失败", 17, true);
			MessageDBOperator.getInstance().delBisEventMsg(owner.eventMessage);
			owner.handler.sendEmptyMessageDelayed(3,500);			
			break;			
		}
	}
}
