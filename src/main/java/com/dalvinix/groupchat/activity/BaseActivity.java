/*
 * Serves as the base for the app's activities. onCreate registers the activity with SysApplication
 * and records screen size and density, onResume and onPause report to StatService and track
 * visibility, and onDestroy cancels every tracked AsyncTask before unregistering. Subclasses
 * supply initViews and initEvents, may override initActionBar, and call them from their own
 * onCreate after setting the layout. Background work started through putAsyncTask is kept in two
 * lists so it can be cancelled when the activity is destroyed. checkAppUpgrade compares a cached
 * upgrade description with the installed version code and offers a download.
 */
package com.dalvinix.groupchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.baidu.mobstat.StatService;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.push.UpgradeInfo;
import com.dalvinix.groupchat.util.ConfirmCallback;
import com.dalvinix.groupchat.util.HttpAsyncTask;
import com.dalvinix.groupchat.util.LoadingDialog;
import com.dalvinix.groupchat.util.NetworkUtils;
import com.dalvinix.groupchat.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activiy的基类并定义了一些公用的属性和一些方法<br>
 */
public abstract class BaseActivity extends Activity {

	protected Context mContext;
	protected SysApplication mApplication;
	protected float mDensity;
	protected int mScreenWidth, mScreenHeight;
	/**
	 * Tasks started through putAsyncTask are kept here; clearAsyncTask cancels and empties both
	 * lists.
	 */
	protected List<HttpAsyncTask> mHttpAsyncTasks = new ArrayList<HttpAsyncTask>();
	protected List<AsyncTask<Void, Void, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, Boolean>>();
	/**
	 * Resolved at runtime, so it holds the concrete subclass name, not BaseActivity.
	 */
	protected final String TAG = getClass().getSimpleName();
	/**
	 * True between onResume and onPause.
	 */
	protected boolean isVisible;

	protected void checkAppUpgrade() {
		// The upgrade info is a cached JSON string; when it is missing or cannot be parsed, info
		// is null and nothing is shown.
		String upgradeInfo = AppCache.instance().getUpgradeInfo();
		final UpgradeInfo info = Utils.parse(upgradeInfo, UpgradeInfo.class);
		if (info != null) {
			int serverVersionCode = info.getVersionCode();
			int localVersionCode;
			try {
				localVersionCode = SysApplication.getInstance()
						.getVersionCode();
				// Only a strictly higher server version code triggers the dialog; an equal code
				// counts as up to date.
				if (serverVersionCode > localVersionCode) {
					StringBuffer sb = new StringBuffer();
					sb.append("版本号：").append(info.getVersionName()).append("\n");
					sb.append("文件大小：").append(info.getFileSize()).append("\n");
					sb.append("更新日期：").append(info.getUpdateDate()).append("\n");
					sb.append("更新日志：\n").append(info.getUpdateLog()).append("\n");

					LoadingDialog.showConfirmDialog(mContext, sb.toString(),
							new ConfirmCallback() {

								// Both buttons clear the upgrade mark; confirming also opens the
								// download URL with ACTION_VIEW, so whichever app handles that
								// link does the download.
								@Override
								public void confirmBack() {
									AppCache.instance().setUpgradeMark(false);
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									Uri content_url = Uri.parse(info.getUrl());
									intent.setData(content_url);
									startActivity(intent);
								}

								@Override
								public void cancelBack() {
									AppCache.instance().setUpgradeMark(false);
								}
							});
				}
			} catch (Exception e) {
				// Any exception from reading the version, building the dialog or starting the
				// viewer is only printed.
				e.printStackTrace();
			}
		}
	}

	// 清理BaseACtivity对象持有的AsyncTask.
	protected void clearAsyncTask() {
		for (AsyncTask<Void, Void, Boolean> task : mAsyncTasks) {
			// cancel(true) allows a running background thread to be interrupted; tasks already
			// cancelled are skipped.
			if (task != null && !task.isCancelled())
				task.cancel(true);
		}

		for (HttpAsyncTask task : mHttpAsyncTasks) {
			if (task != null && !task.isCancelled())
				task.cancel(true);
		}

		// Clearing drops the references so cancelled or finished tasks are not retained.
		mAsyncTasks.clear();
		mHttpAsyncTasks.clear();
	}

	/**
	 * init action bar
	 */
	protected void initActionBar() {

	}

	/**
	 * init view events
	 */
	protected abstract void initEvents();

	/**
	 * init views here!
	 */
	protected abstract void initViews();

	public boolean isVisible() {
		return isVisible;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-out animations for this activity's exit.
		overridePendingTransition(R.anim.out_to_left, R.anim.out_from_right);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mApplication = (SysApplication) getApplication();
		SysApplication.getInstance().addActivity(this);
		// 获取屏幕数据
		DisplayMetrics metric = new DisplayMetrics();
		// Metrics come from the default display in pixels; density is the scale factor from dp to
		// pixels.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		mDensity = metric.density;
	}

	@Override
	protected void onDestroy() {
		// Tasks are cancelled first so their completion callbacks do not run against a destroyed
		// activity.
		clearAsyncTask();
		SysApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		isVisible = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		isVisible = true;
	}

	protected void putAsyncTask(AsyncTask<Void, Void, Boolean> task) {
		// Generic tasks start only when a network is available; otherwise a toast is shown and the
		// task is neither run nor tracked. execute() returns the task itself, so the tracked
		// reference is the same object.
		if (NetworkUtils.isNetworkAvailable(mContext)) {
			AsyncTask<Void, Void, Boolean> asyncTask = task
					.execute();
			mAsyncTasks.add(asyncTask);
		} else {
			ToastUtils.showToast(getString(R.string.net_none));
		}
	}

	protected void putAsyncTask(HttpAsyncTask task) {
		// HTTP tasks are executed and tracked without a network check.
		HttpAsyncTask asyncTask = (HttpAsyncTask) task.execute();
		mHttpAsyncTasks.add(asyncTask);
	}
}
