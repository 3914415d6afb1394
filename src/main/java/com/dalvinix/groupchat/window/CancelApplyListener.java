/*
 * Handles the reply to the cancel-application request sent from ForumMessagePage: it shows
 * progress while the request runs, then hides it on reply. It shows a success hint for code 0 or
 * the server's message otherwise. The local apply relation is deleted only on code 0. Every
 * successful reply sends message 3, which makes ForumMessageHandler dismiss the page one second
 * later.
 */
package com.dalvinix.groupchat.window;

import com.android.http.RequestManager.RequestListener;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.util.ToastUtils;

final class CancelApplyListener implements RequestListener {

	final ForumMessagePage page;

	CancelApplyListener(ForumMessagePage page) {
		this.page = page;
	}

	@Override
	public void onError(String message, String url, int responseCode) {
		page.hideProgress();
		ToastUtils.showShortToast(message);
	}

	@Override
	public void onRequest() {
		page.showProgress();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onSuccess(Object obj, String url, int responseCode, Class dataType) {
		int code = ((JSONData) obj).getCode();
		page.hideProgress();
		page.hideProgress();
		page.showHint(code == 0 ? "取消成功" : ((JSONData) obj).getMessage(), 17, true);
		if (code == 0) {
			ForumDBOperator.getInstance().deleteApplyRelation(page.forum.getId(), true);
		}
		page.handler.sendEmptyMessageDelayed(3, 1000);
	}
}
