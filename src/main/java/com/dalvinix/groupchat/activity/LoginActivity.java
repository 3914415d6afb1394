/*
 * Login screen that checks the phone and password fields, sends the login request and routes the
 * user onward. The route is login() to checkInput(), then an MD5 hash of the password, then
 * UserApi.login, and on success the session is stored in AppCache, location sync starts, the user
 * is written to the local database and an activity is opened. login() runs only from the menu item
 * built in onCreateOptionsMenu. Each onResume checks storage and network and shows a dialog when
 * either is missing. The "login_again" extras pre-fill the number, and the "logout" extra makes
 * Back call the application's logout.
 */
package com.dalvinix.groupchat.activity;

import android.app.Activity;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.http.RequestManager.RequestListener;
import com.baidu.mobstat.StatService;
import com.dalvinix.alert.AlertDialogBuilder;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.api.UserApi;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.db.UserDBOperator;
import com.dalvinix.groupchat.manager.LocationTracker;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.LoadingDialog;
import com.dalvinix.groupchat.util.NetworkUtils;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.BadgeStyle;
import com.dalvinix.groupchat.view.MenuBadgeBuilder;
import com.dalvinix.groupchat.view.ValidatorEditText;

/**
 * 用户登录
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends BaseActivity {
	ValidatorEditText mNumberView;
	private ValidatorEditText mPasswordView;
	private TextView mFindPasswordView;

	/**
	 * Set from the text fields by checkInput(); mPassword is then overwritten with its MD5 hash
	 * inside login().
	 */
	String mPhoneNumber;
	String mPassword;
	InputMethodManager mInputMethodManager;
	private boolean mLogoutType; // 是否是注销状态
	AppCache mAppCache;

	/**
	 * 软键盘的隐藏
	 */
	final void closeInput() {
		if (mInputMethodManager != null && getCurrentFocus() != null)
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Does nothing unless both fields validate, and only shows a toast when there is no network.
	 */
	private void login() {
		if (checkInput()) {
			closeInput();
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				// The hash replaces the raw value in the field, but a later attempt starts by
				// rereading the raw text in checkInput(), so a retry never hashes twice.
				mPassword = ToolHelper.md5(mPassword);
				UserApi.getInstance().login(mPhoneNumber, mPassword, new RequestListener() {

					@Override
					public void onSuccess(Object response, String requestUrl, int requestId, Class dataType) {
						UserList list = (UserList) response;
						// Code 0 is the only success case; any other code only shows the server
						// message.
						if (list.getCode() == 0) {
							User user = list.first();
							// Clears the other activities it tracks, passing this class's name.
							SysApplication.getInstance().clearOther(LoginActivity.this.getClass().getName());
							// The cache receives the hashed password, not the typed one.
							mAppCache.login(mPhoneNumber, mPassword, user);
							// With a city code already known, GPS and city info are uploaded at
							// once; otherwise tracking starts first.
							if (LocationTracker.getInstance().hasCityCode()) {
								// first sync gps data
								LocationTracker.getInstance().uploadGps();
								LocationTracker.getInstance().uploadCityInfo();
							} else {
								// start location
								LocationTracker.getInstance().startTracking();
							}
							// The three database singletons are fetched in this order before the
							// user row is written through the first of them.
							UserDBOperator.getInstance();
							ForumDBOperator.getInstance();
							MessageDBOperator.getInstance();
							UserDBOperator.getInstance().updateUserToDB(user);
							// An empty or zero name or avatar sends the user to PerfectActivity
							// with "login"="local" to complete the profile; otherwise MainActivity
							// opens and the temporary activities are cleared.
							if (ToolHelper.isZeroOrEmpty(user.getName()) || ToolHelper.isZeroOrEmpty(user.getAvatar())) {
								Bundle bundle = new Bundle();
								bundle.putString("login", "local");
								SysApplication.startActivity(mContext, PerfectActivity.class, true, bundle, null);
							} else {
								SysApplication.startActivity(mContext, MainActivity.class, true);
								// Also removes this activity if it was added as temporary by the
								// find-password click in initEvents.
								SysApplication.getInstance().clearTempActivity();
							}
							ToastUtils.showToast(getString(R.string.hint_login_success));
						} else {
							ToastUtils.showToast(list.getMessage());
						}
						// Reached on both the success and the failure code, so the progress dialog
						// opened in onRequest is always closed.
						LoadingDialog.dismissProgress();
					}

					@Override
					public void onRequest() {
						// Shown when the request starts and closed in onSuccess or onError.
						LoadingDialog.showProgress(mContext, "正在登录……");
					}

					@Override
					public void onError(String errorMsg, String requestUrl, int requestId) {
						ToastUtils.showShortToast(errorMsg);
						LoadingDialog.dismissProgress();
					}
				});

			} else {
				ToastUtils.showToast(getString(R.string.net_none));
			}
		}
	}

	/**
	 * 输入检查
	 */
	public boolean checkInput() {
		mPhoneNumber = mNumberView.getText().toString();
		mPassword = mPasswordView.getText().toString();
		// && short-circuits, so the password field is not validated while the number field fails.
		return mNumberView.validate() && mPasswordView.validate();
	}

	/**
	 * 检查SD卡是否挂载
	 */
	public void checkMemoryCard() {
		// Runs on every onResume; the positive button opens system settings and the negative one
		// exits the application.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // 如果SD卡未安装
			new AlertDialogBuilder(mContext).withoutTitle().setMessage("SD卡未挂载，请先挂载SD卡！")
					.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							mContext.startActivity(intent);
						}
					}).setNegativeButton("退出", new OnClickListener() {
						@SuppressWarnings("static-access")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							SysApplication.getInstance().exit();
						}
					}).create().show();
		}
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		// The mask covers HOME, CUSTOM and TITLE but only CUSTOM is set, so the home icon and
		// title are hidden and only the inflated layout shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
		View actionbarLayout = LayoutInflater.from(mContext).inflate(R.layout.actionbar_home_layout, null);
		actionBar.setCustomView(actionbarLayout);
		TextView title = (TextView) actionbarLayout.findViewById(android.R.id.title);
		title.setText(getString(R.string.login));
		actionbarLayout.findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initEvents() {
		mFindPasswordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInput();
				Bundle bundle = new Bundle();
				bundle.putString("mobileInfo", "findPwd");
				bundle.putString("from", "login");
				SysApplication.startActivity(mContext, RegisterNumberActivity.class, bundle);
				// Marks this screen as temporary so a later successful login can clear it with
				// clearTempActivity().
				SysApplication.getInstance().addTempActivity((Activity) mContext);
			}
		});
	}

	@Override
	protected void initViews() {
		mNumberView = (ValidatorEditText) findViewById(R.id.et_phone);
		mPasswordView = (ValidatorEditText) findViewById(R.id.et_pwd);
		mFindPasswordView = (TextView) findViewById(R.id.tv_forger_pwd);
		mFindPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// login again
		String loginType = getIntent().getStringExtra("login");
		// Only the "login_again" value pre-fills the number and reads the "logout" flag; otherwise
		// mLogoutType stays false.
		if ("login_again".equals(loginType)) {
			String phoneNumber = getIntent().getStringExtra("number");
			mLogoutType = getIntent().getBooleanExtra("logout", false);
			mNumberView.setText(phoneNumber);
			mNumberView.selectAll();
			// The keyboard is requested 500 ms later so the call comes after the window is shown;
			// a call during creation can be ignored.
			mNumberView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mInputMethodManager.showSoftInput(mNumberView, 0);
				}
			}, 500);
		}
	}

	@Override
	public void onBackPressed() {
		// True only when opened with "logout" set, in which case leaving this screen also logs out
		// the application.
		if (mLogoutType) {
			SysApplication.getInstance().logout();
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_layout);
		// Called every time the screen is created, before mAppCache is taken from the same
		// instance.
		AppCache.instance().logout();
		mAppCache = AppCache.instance();
		initViews();
		initEvents();
		initActionBar();
		StatService.setAppChannel(this, "normal", true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuBadgeBuilder().setActivity(this).setMenu(menu).setTitle("").withDefaults().showAlways().build(
				BadgeStyle.LARGE, getString(R.string.complete));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		// Only item id 1 starts login; every id, including 1, then also goes to the superclass.
		switch (id) {
		case 1: {
			login();
			break;
		}
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkMemoryCard();
		// Checked after the storage dialog, so both dialogs can open on one resume.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			openWirelessSet();
		}
	}

	/**
	 * 没有网络打开无线设置
	 */
	public void openWirelessSet() {
		AlertDialogBuilder builder = new AlertDialogBuilder(mContext);
		builder.setTitle("提示").setMessage(mContext.getString(R.string.check_connection)).setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				mContext.startActivity(intent);
			}
		}).setNegativeListener(new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

}
