/*
 * Screen with one switch that turns the current user's privacy setting on or off on the server.
 * onCreate calls initViews, which sets the layout and finds the switch, then initActionBar, then
 * initEvents, which loads the cached UserSetting and wires the switch. Each toggle sends 1 or 0
 * through UserApi.updateSetting, and the cached setting is updated only when the reply code is 0.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.UserSetting;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.api.UserApi;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.Switch;

/**
 * 隐私设置
 */
public class PrivacySettingActivity extends BaseActivity {
	Switch mPrivacySwitch;
	UserSetting mUserSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must come first because it calls setContentView and the later steps look up
		// views in that layout.
		initViews();
		initActionBar();
		initEvents();
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
		View actionbarLayout = LayoutInflater.from(mContext).inflate(R.layout.actionbar_home_layout, null);
		actionBar.setCustomView(actionbarLayout);
		TextView title = (TextView) actionbarLayout.findViewById(android.R.id.title);
		title.setText("隐私设置");
		actionbarLayout.findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initEvents() {
		mUserSetting = AppCache.instance().getCurUser().getSetting();
		// The switch is set before its listener is attached, so showing the stored value sends no
		// request.
		mPrivacySwitch.setChecked(mUserSetting.isPrivacyOn());
		mPrivacySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				submitPrivacySwitch(isChecked ? 1 : 0);
			}
		});
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.privacy_seeting_layout);
		mPrivacySwitch = (Switch) findViewById(R.id.privacy_switch);
	}

	/**
	 * Sends the new state as "privacyOn" with the string "1" or "0".
	 */
	final void submitPrivacySwitch(final int privacyOn) {
		RequestMap paramsMap = new RequestMap();
		paramsMap.put("privacyOn", String.valueOf(privacyOn));
		UserApi.getInstance().updateSetting(paramsMap, new RequestListener() {
			@Override
			public void onSuccess(Object response, String requestUrl, int requestId, Class dataType) {
				JSONData data = (JSONData) response;
				if (data.getCode() == 0) {
					// Reloads the setting from the cache if the field is null, so a reply can
					// still be applied.
					if (mUserSetting == null) {
						mUserSetting = AppCache.instance().getCurUser().getSetting();
					}
					// Any non-zero argument counts as on; the changed object is then stored back
					// on the cached user.
					mUserSetting.setPrivacyOn(privacyOn != 0);
					AppCache.instance().getCurUser().setSetting(mUserSetting);
				} else {
					// A non-zero code only shows the server message and leaves the cached setting
					// unchanged.
					ToastUtils.showToast(data.getMessage());
				}
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onError(String errorMsg, String requestUrl, int requestId) {
				Logger.logDebug(null, "errorMsg " + errorMsg);
				// On a request error the message is only logged, and the switch is set back to the
				// cached privacy value.
				mPrivacySwitch.setChecked(mUserSetting.isPrivacyOn());
			}
		});
	}

}
