/*
 * Sets a new password for the current user. The completion button in the badge menu validates the
 * text, checks the network, replaces the password with its MD5 hash and sends it with the current
 * user's uid. On success the returned user is logged in with the hashed password and the wish list
 * and photos are cached. MainActivity is then started and the temporary activities left from
 * earlier steps are cleared.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.RequestManager.RequestListener;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.api.UserApi;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.LoadingDialog;
import com.dalvinix.groupchat.util.NetworkUtils;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.BadgeStyle;
import com.dalvinix.groupchat.view.MenuBadgeBuilder;

/**
 *修改密码界面
 */
public class ResetPasswordActivity extends BaseActivity {
	private EditText et_pwd;
	/**
	 * Holds the entered password until it is hashed just before the request; afterwards it holds
	 * the hash that is passed to login.
	 */
	String pwd;
	/**
	 * Response of the last reset request, kept after the callback returns.
	 */
	UserList userList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_reset_pwd);
		initViews();
		initActionBar();
		initEvents();
	}

	@Override
	protected void initActionBar() {
		// Get the ActionBar here to configure the way it behaves.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
						| ActionBar.DISPLAY_SHOW_HOME);
		// 设置"返回"图
		View actionBarLayout = LayoutInflater.from(mContext).inflate(
				R.layout.actionbar_home_layout, null);
		actionBar.setCustomView(actionBarLayout);
		TextView titleView = (TextView) actionBarLayout
				.findViewById(android.R.id.title);
		titleView.setText(getString(R.string.reset_pwd));
		// 绑定相应事件(返回)
		actionBarLayout.findViewById(android.R.id.home).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		}

	@Override
	protected void initViews() {
		et_pwd = (EditText) findViewById(R.id.et_new_pwd);
	}

	@Override
	protected void initEvents() {
	}

	public boolean checkPwd() {
		pwd = et_pwd.getText().toString();
		// The literal text null is rejected along with an empty field.
		if (null == pwd || pwd.equals("") || pwd.equals("null")) {
			ToastUtils.showToast(getString(R.string.hint_pwd));
			return false;
		} else if (pwd.length() < 6) {
			ToastUtils.showToast(getString(R.string.hint_pwd_short));
			return false;
		} else if (pwd.length() > 20) {
			ToastUtils.showToast(getString(R.string.hint_pwd_long));
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuBadgeBuilder builder = new MenuBadgeBuilder();
		builder.setActivity(ResetPasswordActivity.this)
				.setMenu(menu)
				.setTitle("")
				.withDefaults()
				.showAlways()
				.build(BadgeStyle.LARGE, getString(R.string.complete));
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only menu item id 1 submits; anything else falls through to the superclass.
		if (item.getItemId() == 1) {
			if (checkPwd()) {
				//判断网络是否可用
				if(NetworkUtils.isNetworkAvailable(mContext)){
					// checkPwd rereads the field on every tap, so a second tap hashes the plain
					// text again rather than the earlier hash.
					pwd = ToolHelper.md5(pwd);
					UserApi
							.getInstance()
							.resetPassword(
									pwd,
									AppCache.instance().getCurUser().getUid(),
									new RequestListener() {
										@Override
										public void onSuccess(Object response,
												String url, int tag,
												Class classType) {
											LoadingDialog.dismissProgress();
											userList = (UserList) response;
											// Code 0 means success; any other code only shows the
											// server message and leaves the screen open.
											if (userList.getCode() == 0) {
												ToastUtils.showToast(getString(R.string.hint_reset_pwd_success));
												//登录（保存）密码
												AppCache.instance().login(pwd, userList.first());
												// The wish list is cached only when the user has at
												// least one wish id.
												if(userList.first().getWishIds().length>0){
													AppCache.instance().setWishList(userList.first().getWishList());
												}
												//将图片进行保存
												AppCache.instance().setPhotos(userList.first().getPhotos());
												SysApplication.startActivity(mContext, MainActivity.class,true);
												// Runs after MainActivity starts so that screens
												// registered as temporary, such as the phone entry,
												// are dropped behind the main screen.
												SysApplication.getInstance().clearTempActivity();
											}else {
												ToastUtils.showToast(userList.getMessage());
											}
										}

										@Override
										public void onRequest() {
											LoadingDialog
													.showProgress(mContext,getString(R.string.hint_load));
										}

										@Override
										public void onError(String message,
												String url, int tag) {
											// On error the progress dialog is dismissed and the
											// screen stays open for another try.
											ToastUtils.showShortToast(message);
											LoadingDialog.dismissProgress();
										}
									});
				}else {
					ToastUtils.showToast(getString(R.string.net_none));
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
