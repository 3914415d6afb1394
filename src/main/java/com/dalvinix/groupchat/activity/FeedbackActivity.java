/*
 * Feedback screen: tapping send posts the typed text through UserApi.sendFeedback, with a progress
 * dialog shown while the request runs. A reply code of 0 closes the screen; any other code shows
 * the server's message, and a network error shows its text. initViews runs before initActionBar
 * and initEvents, so the layout exists when they look up views.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.api.UserApi;
import com.dalvinix.groupchat.util.LoadingDialog;
import com.dalvinix.groupchat.util.ToastUtils;

/**
 * Sends the user's suggestion text to the feedback endpoint, then closes.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private EditText mContentView;

	@Override
	protected void initActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		// The second argument is the mask: only the custom view shows, and the platform title and
		// home icon are hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		View actionBarHomelayout = LayoutInflater.from(mContext).inflate(R.layout.actionbar_home_layout, null);
		actionBar.setCustomView(actionBarHomelayout);
		((TextView) actionBarHomelayout.findViewById(android.R.id.title)).setText("意见反馈");
		actionBarHomelayout.findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The custom bar's home button acts as back, closing the screen without sending.
				onBackPressed();
			}
		});
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.user_suggest_layout);
		mContentView = (EditText) findViewById(R.id.suggest_content);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.suggest_send).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initActionBar();
		initEvents();
	}

	@Override
	public void onClick(View v) {
		// Trimming makes input of only spaces count as empty, so it is refused with a toast before
		// any request.
		String content = mContentView.getText().toString().trim();
		if (content.length() == 0) {
			ToastUtils.showToast("请输入反馈内容");
			return;
		}
		RequestMap params = new RequestMap();
		params.put("content", content);
		UserApi.sendFeedback(params, new RequestListener() {
			@Override
			public void onRequest() {
				// Shown when the request starts; both outcomes below dismiss it.
				LoadingDialog.showProgress(mContext, "正在提交...");
			}

			@Override
			public void onSuccess(Object object, String url, int actionId, Class<?> clazz) {
				LoadingDialog.dismissProgress();
				JSONData<?> model = (JSONData<?>) object;
				// The reply envelope's code decides: 0 is success, while -1 (as Utils.error
				// builds) or any other code shows the message.
				if (model.getCode().intValue() == 0) {
					ToastUtils.showToast("感谢您的反馈");
					finish();
				} else {
					ToastUtils.showToast(model.getMessage());
				}
			}

			@Override
			public void onError(String message, String url, int responseCode) {
				LoadingDialog.dismissProgress();
				ToastUtils.showToast(message);
			}
		});
	}
}
