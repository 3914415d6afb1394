package com.dalvinix.groupchat.window;

import android.view.View;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.groupchat.util.ToastUtils;

/**
 * Drives the members request. onRequest shows the loading bar in place of the content, onSuccess
 * hands the list to showMembers, and onError brings the content back.
 */
final class MembersRequestListener implements RequestManager.RequestListener {

	final MembersFrame frame;
	
	MembersRequestListener(MembersFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public final void onError(String message, String info, int code) {
		frame.contentView.setVisibility(View.VISIBLE);
		frame.loadingBar.setVisibility(View.INVISIBLE);
		ToastUtils.showShortToast(message);
	}

	@Override
	public final void onRequest() {
		frame.contentView.setVisibility(View.INVISIBLE);
		frame.loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onSuccess(Object data, String info, int code, Class type) {
		// Unchecked cast. data must be a JSONData whose items are User.
		frame.showMembers(((JSONData<User>)data).getData());
	}

}
