/*
 * Drives the user settings screen, where the current user edits their avatar, name and birthday,
 * clears local caches, checks for an app upgrade, opens related settings pages and logs out.
 * onCreate binds the views, then the action bar, click listeners and finally the cached user's
 * data, and every row click is routed through onClick. Avatar changes run from a camera or gallery
 * pick through onActivityResult into ImageCropper and then upLoadPic. Name and birthday edits are
 * merged into the shared mUploadBundle and sent by uploadInfo, which writes accepted values back
 * to AppCache.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.alert.AlertDialogBuilder;
import com.dalvinix.alert.DatePicker;
import com.dalvinix.alert.DatePickerDialog;
import com.dalvinix.alert.OnDateSetListener;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.api.UserApi;
import com.dalvinix.groupchat.push.UpgradeInfo;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.tool.crop.ImageCropper;
import com.dalvinix.groupchat.util.ConfirmCallback;
import com.dalvinix.groupchat.util.DateUtils;
import com.dalvinix.groupchat.util.ImageHelper;
import com.dalvinix.groupchat.util.LoadingDialog;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.NetworkUtils;
import com.dalvinix.groupchat.util.StoragePaths;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.Switch;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;

/**
 * 个人-设置页面
 */
public class UserSetActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rLay_clear;
	private RelativeLayout rLay_suggest;
	private RelativeLayout rLay_vote;
	private RelativeLayout rLay_admin;
	/**
	 * Set by clearCache's background task each time it runs, pointing at the avatar, image and
	 * voice cache directories.
	 */
	File avatarCache = null;
	File imageCache = null;
	File voiceCache = null;

	private TextView btn_exit;// 退出登录
	private RelativeLayout mBirthdayLayout;
	private RelativeLayout mUserHeadLayout;
	private LinearLayout mNameLayout;
	/**
	 * Filled when the camera option is chosen in showChooseImageDialog and read back in
	 * onActivityResult under request code 7.
	 */
	Uri mCameraOutUri;
	User mUser;
	/**
	 * Seeded from the stored birthday before the date picker opens and overwritten by the picked
	 * date; after a pick mMonth is 1-based, unlike the 0-based month passed when opening.
	 */
	int mYear, mMonth, mDay;
	TextView mBirthdayView;
	private TextView mNameView;
	ImageView mUserHead;
	/**
	 * Holds the profile fields to save; keys are only ever added, never removed, so a later
	 * birthday save also resends any name put earlier.
	 */
	RequestMap mUploadBundle = new RequestMap();
	/**
	 * Set to true after any successful profile save in uploadInfo.
	 */
	boolean mHandOnFlag = false;
	private TextView upgrade_version;
	Switch change_host_switch;// 管理员用来切换服务器
	private RelativeLayout mPrivacySettingLayout;
	private RelativeLayout mHelpLayout;
	private RelativeLayout mMessageNotificationLayout;
	private RelativeLayout mAppUpgradeLayout;
	/**
	 * Parsed from the upgrade info kept in AppCache; a null value is treated by checkUpgrade as no
	 * upgrade available.
	 */
	private UpgradeInfo mUpgradeMessage;
	private TextView mUpgradeIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initEvents attaches listeners to views found by initViews, and
		// initData writes into those same views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_set_layout);
		initViews();
		initActionBar();
		initEvents();
		initData();
	}

	@Override
	protected void initViews() {
		mPrivacySettingLayout = (RelativeLayout) findViewById(R.id.privacy_setting_layout);
		mHelpLayout = (RelativeLayout) findViewById(R.id.help_layout);
		mMessageNotificationLayout = (RelativeLayout) findViewById(R.id.message_notification_layoutt);
		mAppUpgradeLayout = (RelativeLayout) findViewById(R.id.rLay_upgrade);
		upgrade_version = (TextView) findViewById(R.id.tv_upgrade_version);
		rLay_clear = (RelativeLayout) findViewById(R.id.rLay_clear);
		rLay_suggest = (RelativeLayout) findViewById(R.id.rLay_suggest);
		rLay_vote = (RelativeLayout) findViewById(R.id.rLay_vote);
		mBirthdayLayout = (RelativeLayout) findViewById(R.id.rLay_age);
		mUserHeadLayout = (RelativeLayout) findViewById(R.id.user_set_head_layout);
		mNameLayout = (LinearLayout) findViewById(R.id.rLay_name);
		btn_exit = (TextView) findViewById(R.id.btn_exit);
		mUpgradeIcon = (TextView) findViewById(R.id.upgrade_icon);
		change_host_switch = (Switch) this.findViewById(R.id.admin_test_switch);
		rLay_admin = (RelativeLayout) findViewById(R.id.rLay_admin_test);
		mBirthdayView = (TextView) findViewById(R.id.tv_age);
		mNameView = (TextView) findViewById(R.id.tv_nick);
		mUserHead = (ImageView) findViewById(R.id.user_head);
	}

	@Override
	protected void initActionBar() {
		// Replaces the default home and title with a custom layout whose home view acts as the
		// back button through onBackPressed.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE
						| ActionBar.DISPLAY_SHOW_CUSTOM);
		View customView = LayoutInflater.from(mContext).inflate(
				R.layout.actionbar_home_layout, null);
		actionBar.setCustomView(customView);
		TextView titleView = (TextView) customView
				.findViewById(android.R.id.title);
		titleView.setText(R.string.btn_settings);
		View backView = customView.findViewById(android.R.id.home);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initEvents() {
		rLay_clear.setOnClickListener(this);
		rLay_suggest.setOnClickListener(this);
		rLay_vote.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		mNameLayout.setOnClickListener(this);
		mBirthdayLayout.setOnClickListener(this);
		mUserHeadLayout.setOnClickListener(this);
		mPrivacySettingLayout.setOnClickListener(this);
		mHelpLayout.setOnClickListener(this);
		mMessageNotificationLayout.setOnClickListener(this);
		mAppUpgradeLayout.setOnClickListener(this);
		// The uid is compared with equals, so it must not be null for the host switch check to
		// run.
		boolean admin = false;
		// Only users whose uid is listed in StoragePaths.presetUserIds see the host switch.
		String uid = AppCache.instance().getCurUser().getUid();
		for (int i = 0; i < StoragePaths.presetUserIds.length; i++) {
			if (uid.equals(StoragePaths.presetUserIds[i])) {
				admin = true;
				break;
			}
		}
		if (admin) {
			rLay_admin.setVisibility(View.VISIBLE);
			change_host_switch.setChecked(Logger.isTestServer());
			// Checking the switch moves Logger to the test server and calls
			// Utils.setSerializeEnumType(false); unchecking reverses both calls.
			change_host_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						Logger.enableTestServer();
						Utils.setSerializeEnumType(false);
					} else {
						Logger.disableTestServer();
						Utils.setSerializeEnumType(true);
					}
					change_host_switch.setChecked(isChecked);
				}
			});
		} else {
			rLay_admin.setVisibility(View.GONE);
		}
	}

	private void initData() {
		// The stored birthday is a string of epoch seconds; if it does not parse as a long, the
		// exception is printed and the birthday text stays unset.
		mUser = AppCache.instance().getCurUser();
		mNameView.setText(mUser.getName());
		try {
			mBirthdayView.setText(DateUtils.formatTimeWithPattern(Long.parseLong(mUser.getBirthday()), "yyyy-MM-dd"));
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		ImageHelper.displayDefaultAvatar(mUserHead, ToolHelper.getSmallAvatarUrl(mUser.getUid(), mUser.getAvatartime()));
		// showAppUpgradeVersion needs mUpgradeMessage, so it must run after this parse.
		mUpgradeMessage = Utils.parse(AppCache.instance().getUpgradeInfo(), UpgradeInfo.class);
		showAppUpgradeVersion();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logDebug(null, "onActivityResult " + resultCode + "  " + requestCode + "  " + data);
		// 相册选图返回
		if (requestCode == ImageCropper.REQUEST_PICK && resultCode == RESULT_OK) {
			beginCrop(data.getData());
		} else if (7 == requestCode) {
			// Camera return: resultCode is not checked; cropping starts only if the file at
			// mCameraOutUri has bytes available, and a missing file or null Uri ends in the caught
			// exception.
			try {
				InputStream is = new FileInputStream(mCameraOutUri.getPath());
				if (is.available() > 0) {
					beginCrop(mCameraOutUri);
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (12 == requestCode) {
			// Request code 12 matches setName; the new name is shown and saved only when it
			// differs from mUser's name, so returning the same name sends nothing.
			if (data == null)
				return;
			String resultName = data.getStringExtra("name");
			if (resultName == null)
				return;
			if (!resultName.equals(mUser.getName())) {
				mNameView.setText(resultName);
				mUploadBundle.put("name", resultName);
				uploadInfo();
			}
		} else if (requestCode == ImageCropper.REQUEST_CROP) {
			// 裁剪返回
			handleCrop(resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Logout and birthday editing check for a network first and show a toast when there is
		// none; the other rows open their pages without that check.
		switch (v.getId()) {
		case R.id.btn_exit:
			if (!NetworkUtils.isNetworkConnected(mContext)) {
				ToastUtils.showToast(getString(R.string.net_none));
				return;
			}
			exitSystem();
			break;
		case R.id.privacy_setting_layout:
			SysApplication.startActivity(mContext, PrivacySettingActivity.class, false);
			break;
		case R.id.user_set_head_layout:
			showChooseImageDialog();
			break;
		case R.id.rLay_name:
			setName();
			break;
		case R.id.rLay_age:
			if (!NetworkUtils.isNetworkConnected(mContext)) {
				ToastUtils.showToast(getString(R.string.net_none));
				return;
			}
			setBirthday();
			break;
		case R.id.message_notification_layoutt:
			SysApplication.startActivity(mContext, NotificationSettingActivity.class, false);
			break;
		case R.id.help_layout:
			SysApplication.startActivity(mContext, HelpActivity.class, false);
			break;
		case R.id.rLay_suggest:
			SysApplication.startActivity(mContext, FeedbackActivity.class, false);
			break;
		case R.id.rLay_vote:
			// Opens this app's page through a market URI; if no installed app handles it, the
			// ActivityNotFoundException is logged and nothing else happens.
			String marketUrl = "market://details?id=" + getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(marketUrl));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Logger.logException(TAG, e);
			}
			break;
		case R.id.rLay_clear:
			clearCache();
			break;
		case R.id.rLay_upgrade:
			// With a newer version known, the upgrade flow runs; otherwise getUpgradeInfo only
			// refreshes the upgrade icon's visibility, and its returned text is not shown.
			if (checkUpgrade()) {
				checkAppUpgrade();
			} else {
				getUpgradeInfo();
			}
			break;
		default:
			break;
		}

	}

	private void beginCrop(Uri source) {
		// Earlier outputs with "cropped" in their names are deleted before a new crop starts, so
		// StoragePaths.imageCacheDir keeps only the latest one.
		File outFile = new File(StoragePaths.imageCacheDir);
		// listFiles returns null when the directory does not exist or cannot be read, and that
		// case skips the cleanup.
		File[] files = outFile.listFiles();
		if (files != null && files.length > 0) {
			for (File tFile : files) {
				if (tFile.getName().contains("cropped")) {
					tFile.delete();
				}
			}
		}
		// The name holds SystemClock.currentThreadTimeMillis and contains "cropped", so the next
		// call to beginCrop deletes this file.
		Uri outputUri = Uri.fromFile(new File(outFile, "cropped_" + SystemClock.currentThreadTimeMillis() + ".jpg"));
		new ImageCropper(source).setOutput(outputUri).setSquare().setScale().start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		// Without a network the cropped image is neither previewed nor uploaded; any result other
		// than OK or RESULT_ERROR is ignored.
		if (resultCode == RESULT_OK) {
			if (!NetworkUtils.isNetworkConnected(mContext)) {
				ToastUtils.showToast(getString(R.string.net_none));
				return;
			}
			ImageHelper.displayDefaultAvatar(mUserHead, ImageCropper.getOutput(result).toString());
			upLoadPic(ImageCropper.getOutput(result));
		} else if (resultCode == ImageCropper.RESULT_ERROR) {
			// 裁剪出错
			ToastUtils.showToast(ImageCropper.getError(result).getMessage());
		}
	}

	public void upLoadPic(final Uri uri) {
		// A null Uri ends the upload with a failure toast before any request is made.
		if (uri == null) {
			ToastUtils.showToast("头像上传失败");
			return;
		}
		UserApi.getInstance().saveAvatar(uri.getPath(), "0", new RequestListener() {
			@Override
			public void onRequest() {
				LoadingDialog.showProgress(mContext, "正在上传头像...");
			}

			@Override
			public void onSuccess(Object object, String url, int code, Class entityClass) {
				UserList model = (UserList) object;
				Logger.logInfo("TAG", model.getMessage() + "   " + model.getCode());
				LoadingDialog.dismissProgress();
				// Code 0 means the server accepted the image; its returned avatar and avatartime
				// replace the cached values, and the local crop stays on screen.
				if (model.getCode().intValue() == 0) {
					AppCache.instance().setAvatar(model.first().getAvatar());
					AppCache.instance().setAvatartime(model.first().getAvatartime());
					ImageHelper.displayDefaultAvatar(mUserHead, uri.toString());
				} else {
					ToastUtils.showToast(model.getMessage());
					// On rejection or error the view goes back to the server avatar built from
					// mUser's uid and avatartime.
					ImageHelper.displayDefaultAvatar(mUserHead, ToolHelper.getSmallAvatarUrl(mUser.getUid(), mUser.getAvatartime()));
				}
			}

			@Override
			public void onError(String message, String url, int dataType) {
				LoadingDialog.dismissProgress();
				Logger.logDebug(null, "errorMsg " + message);
				ToastUtils.showToast(getString(R.string.operate_fail_describe));
				ImageHelper.displayDefaultAvatar(mUserHead, ToolHelper.getSmallAvatarUrl(mUser.getUid(), mUser.getAvatartime()));
			}
		});
	}

	public void uploadInfo() {
		// The whole of mUploadBundle is sent each time; only the name and birthday found in it are
		// copied into AppCache after code 0.
		UserApi.getInstance().saveUser(mUploadBundle, new RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(Object object, String url, int code, Class entityClass) {
				UserList model = (UserList) object;
				if (model.getCode().intValue() == 0) {
					String name = mUploadBundle.get("name");
					String birthday = mUploadBundle.get("birthday");
					if (!TextUtils.isEmpty(name)) {
						AppCache.instance().setName(name);
					}
					if (!TextUtils.isEmpty(birthday)) {
						AppCache.instance().setBirthday(birthday);
					}
					// onRequest shows no dialog, but the progress dialog is dismissed on both
					// paths anyway.
					mHandOnFlag = true;
				} else {
					ToastUtils.showToast(model.getMessage());
				}
				LoadingDialog.dismissProgress();
			}

			@Override
			public void onError(String message, String url, int dataType) {
				LoadingDialog.dismissProgress();
				ToastUtils.showShortToast(message);
			}
		});
	}

	private void setName() {
		Bundle bundle = new Bundle();
		// The current display name is passed in, and the edited name comes back through
		// onActivityResult with request code 12.
		bundle.putString("name", mNameView.getText().toString());
		SysApplication.startActivityForResult(mContext, EditUserNameActivity.class, 12, bundle, null);
	}

	private void setBirthday() {
		Calendar calendar = Calendar.getInstance();
		// The birthday is stored in seconds, hence the multiply by 1000; if parsing fails the
		// calendar keeps the current time, so the picker opens on today.
		try {
			calendar.setTimeInMillis(Long.parseLong(mUser.getBirthday()) * 1000);
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(this, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				mDay = dayOfMonth;
				mMonth = monthOfYear;
				mMonth = mMonth + 1;
				Calendar ca = Calendar.getInstance();
				ca.set(year, monthOfYear, dayOfMonth);
				// The picked date is turned into epoch seconds and formatted as yyyy-MM-dd, the
				// form ToolHelper.isBeforeToday is given.
				String selectTime = DateUtils.formatTimeWithPattern(ca.getTimeInMillis() / 1000, "yyyy-MM-dd");
				// Rules, with this year as Y: years Y-4 to Y-1 and past dates within Y are
				// rejected as under 5; years before Y-100 as over 100; anything isBeforeToday does
				// not accept as past is rejected as in the future. So Y-5 and Y-100 both pass, and
				// Y-101 fails.
				int curYear = Calendar.getInstance().get(Calendar.YEAR);
				//判断用户年龄范围5~100
				if (mYear > curYear - 5 && mYear < curYear) {
					ToastUtils.showToast("用户年龄不得小于5岁");
				} else if (ToolHelper.isBeforeToday(selectTime) && mYear == curYear) {
					ToastUtils.showToast("用户年龄不得小于5岁");
				} else if (mYear < curYear - 100) {
					ToastUtils.showToast("用户年龄不得大于100岁");
				} else if (!ToolHelper.isBeforeToday(selectTime)) {
					ToastUtils.showToast("用户年龄不得大于当前时间");
				} else {
					if (!mUser.getBirthday().equals(selectTime)) {
						mUploadBundle.put("birthday", String.valueOf(DateUtils.parseToEpochSeconds(selectTime)));
						uploadInfo();
					}
					// The chosen date is shown whenever it passes the checks, even when no upload
					// is sent, and before any upload finishes.
					mBirthdayView.setText(selectTime);
				}

			}
		}, mYear, mMonth, mDay).show();
	}

	private void showAppUpgradeVersion() {
		// getUpgradeInfo also toggles mUpgradeIcon, so the icon and the text always match.
		upgrade_version.setText(getUpgradeInfo());
	}

	private boolean checkUpgrade() {
		// Compares version codes, for example an upgrade code of 12 against an installed code of
		// 11 gives true, while equal codes give false.
		return mUpgradeMessage != null && mUpgradeMessage.getVersionCode() > SysApplication.getInstance().getVersionCode();
	}

	public String getUpgradeInfo() {
		String upgradeInfo = null;
		if (checkUpgrade()) {
			upgradeInfo = "发现新版本: " + mUpgradeMessage.getVersionName();
			mUpgradeIcon.setVisibility(View.VISIBLE);
		} else {
			upgradeInfo = "当前版本为最新版本";
			mUpgradeIcon.setVisibility(View.GONE);
		}
		return upgradeInfo;
	}

	private void showChooseImageDialog() {
		new AlertDialogBuilder(mContext).setTitle("提示").setItems(new String[] { "拍照获取", "相册获取" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						// Only the camera path keeps the output Uri, because the gallery path
						// returns its image through the result Intent instead.
						mCameraOutUri = ToolHelper.startCameraCapture(mContext);
						break;
					case 1:
						ImageCropper.pickImage(UserSetActivity.this);
						break;
				}
			}
		}).show();
	}

	/** 退出登录 */
	private void exitSystem() {
		// Only the confirm button does anything; cancelling leaves the user logged in.
		LoadingDialog.showConfirmDialog(mContext, "确定要退出吗", new ConfirmCallback() {
			@Override
			public void confirmBack() {
				// Closes any progress dialog left open before the logout starts.
				LoadingDialog.dismissProgress();
				// The local logout runs before the server request is sent and does not wait for
				// it, so the uid is read first. The server's reply is only logged or shown as a toast.
				String uid = AppCache.instance().getCurUser().getUid();
				SysApplication.getInstance().logoutAndRelogin();
				UserApi.getInstance().logout(uid, new RequestListener() {
					@Override
					public void onSuccess(Object object, String url, int code, Class entityClass) {
						LoadingDialog.dismissProgress();
						if (((JSONData) object).getCode() == 0) {
							Logger.logError(TAG, "logout success");
						} else {
							Logger.logError(TAG, "logout error");
						}
					}

					@Override
					public void onRequest() {
						LoadingDialog.showProgress(mContext, getString(R.string.operate_pending_describe));
					}

					@Override
					public void onError(String message, String url, int dataType) {
						LoadingDialog.dismissProgress();
						ToastUtils.showShortToast(message);
					}
				});

			}

			@Override
			public void cancelBack() {
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void clearCache() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// The directories are opened on the background thread, so the file work stays off
				// the UI thread.
				avatarCache = new File(StoragePaths.avatarCacheDir);
				imageCache = new File(StoragePaths.imageCacheDir);
				voiceCache = new File(StoragePaths.voiceCacheDir);
				// Deletion runs only when both the avatar and image directories exist, and the
				// voice directory is cleared only in that case; the first exception skips the
				// remaining deletes.
				if (avatarCache.exists() && imageCache.exists()) {
					try {
						ImageHelper.clearDiskCache();
						ImageHelper.clearMemoryCache();
						ToolHelper.deleteRecursively(avatarCache);
						ToolHelper.deleteRecursively(imageCache);
						ToolHelper.deleteRecursively(voiceCache);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Always reports true, so onPostExecute shows the success toast even when nothing
				// was deleted or a delete failed.
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				LoadingDialog.dismissProgress();
				// The progress dialog opened in onPreExecute is closed here on the UI thread
				// before the toast appears.
				ToastUtils.showToast(getString(R.string.hint_clear_success));
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				LoadingDialog.showProgress(mContext, getString(R.string.hint_clear_cache));
			}
		}.execute();
	}
}
