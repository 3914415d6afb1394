/*
 * Launch screen that chooses between an automatic login and a five-page swipeable guide. onCreate
 * works out mAutoLogin and mFirstLogin from AppCache. It then starts a worker thread that checks
 * the SD card, opens the database singletons and, for a returning logged-in user, calls autoLogin.
 * It also asks UserNetworkManager to refresh the current user, and the reply arrives on mHandler.
 * autoLogin polls mUpdateUser on mHandler until the refresh answers or the wait runs out, then
 * opens PerfectActivity or MainActivity. With no auto login, or on first launch, initViews and
 * initEvents build the guide pages and the login and register buttons.
 */
package com.dalvinix.groupchat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.async.UserNetworkManager;
import com.dalvinix.groupchat.manager.LocationTracker;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.db.UserDBOperator;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.NetworkUtils;
import com.dalvinix.groupchat.view.GuidancePageTransformer;

import java.util.ArrayList;
import java.util.List;

public class LoadingScreenActivity extends BaseActivity {
	private LinearLayout mPointLayout;
	private ViewPager mViewPager;
	ImageView mPoint1, mPoint2, mPoint3, mPoint4, mPoint5;
	private Button mLoginButton, mRegisterButton;
	List<View> mGuideViews = new ArrayList<View>();
	private RelativeLayout mTransitionLayout;
	/**
	 * Tri-state: null while the user refresh is pending, true once mHandler gets message 1, and
	 * false when no network was available; autoLogin keeps waiting only while it is null.
	 */
	Boolean mUpdateUser;
	Runnable mRunable;

	/**
	 * Created with the activity on the UI thread, so runnables posted here from the worker thread
	 * via autoLogin run on the UI thread, where mUpdateUser is also written.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				mUpdateUser = true;
			}
		}
	};
	boolean mAutoLogin, mFirstLogin;
	/**
	 * Serves the views in mGuideViews and uses each view itself as the page key, which is why
	 * isViewFromObject compares by identity.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mGuideViews.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mGuideViews.get(position));
			return mGuideViews.get(position);
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Fixed at five; it must stay equal to the number of views initGuideView adds, or
			// instantiateItem reads past the end of the list.
			return 5;
		}
	};
	long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start time for the elapsed-time debug log in autoLogin.
		time = System.currentTimeMillis();
		setContentView(R.layout.loading_screen_layout);
		// A stored CONFLICT disables auto login and sends the user to LoginActivity below.
		mAutoLogin = AppCache.instance().isLogged()
				&& AppCache.instance().getConflict() != AppCache.CONFLICT;
		mFirstLogin = AppCache.instance().isFirstLaunch();
		/*预加载定位信息*/
		LocationTracker.getInstance().startTracking();
		/*检查SD卡，如未开启提示，异步实例化DB*/
		new Thread(new Runnable() {

			public void run() {
				// The SD card check and the database opening both run off the UI thread; with no
				// SD card no database is opened and autoLogin is never scheduled, so the dialog
				// from checkSDCard is what closes the activity.
				if (checkSDCard() && mAutoLogin) {
					/*如果sd卡已经装载，实例化db*/
					UserDBOperator.getInstance();
					ForumDBOperator.getInstance();
					MessageDBOperator.getInstance();
					/*如果已登录，自动登录*/
					if (!mFirstLogin) {
						autoLogin();
					}
				}
			}
		}).start();
		/*被挤下线到登录页面*/
		if (AppCache.instance().getConflict() == AppCache.CONFLICT) {
			SysApplication.startActivity(mContext, LoginActivity.class, true);
			SysApplication.getInstance().addTempActivity(
					(Activity) mContext);
		}
		/*开启线程更新用户信息*/
		if (mAutoLogin) {
			// Without network mUpdateUser is set to false at once, so autoLogin stops waiting on
			// its first run.
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				UserNetworkManager.newInstance(mHandler, 1, 1).processUserData(
						AppCache.instance().getCurUser().getUid());

			}else{
				mUpdateUser = false;
			}
		}/*初始化动画页或自动登录页*/
		// The guide is built for users who cannot auto login and for first launches; a returning
		// auto-login user skips it and keeps the transition layout until autoLogin navigates away.
		if (!mAutoLogin || mFirstLogin) {
			initViews();
			initEvents();
			mTransitionLayout.setVisibility(View.GONE);
			mTransitionLayout.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.zoom_exit));
			// Clears the first-launch flag only for a logged-in user, so that user's next start
			// goes straight to autoLogin.
			if(mAutoLogin) 
				AppCache.instance().setFirstLaunch(false);
		}

	}

	/**
	 * Polls every 800 ms. The first run is at 800 ms, and each run with mUpdateUser still null and
	 * count below 5 posts another, so with no reply the sixth run, at 4800 ms with count 5,
	 * proceeds anyway. A missing avatar or name sends the user to PerfectActivity; otherwise
	 * MainActivity opens.
	 */
	final void autoLogin() {
		mRunable = new Runnable() {
			int count = 0;

			@Override
			public void run() {
				if (count < 5 && mUpdateUser == null) {
					count++;
					mHandler.postDelayed(mRunable, 800);
				} else {
					Logger.logDebug(TAG, "autoLogin time = "
							+ (System.currentTimeMillis()-time));
					if((ToolHelper.isZeroOrEmpty(AppCache.instance().getCurUser()
							.getAvatar()))||
							ToolHelper.isZeroOrEmpty(AppCache.instance().getCurUser()
									.getName())){
						SysApplication.startActivity(mContext,
								PerfectActivity.class, true);
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
						return;
					}
					Intent intent = new Intent(mContext, MainActivity.class);
					// mUpdateUser is a Boolean; the true set in mHandler is autoboxed to the
					// cached Boolean.TRUE, so this reference test is true only after the refresh
					// message, and false for null or false.
					intent.putExtra("updateUser", mUpdateUser == Boolean.TRUE);
					SysApplication.startActivity(mContext,
							intent , true);
					overridePendingTransition(R.anim.alpha_in, 0);
				}

			}
		};
		mHandler.postDelayed(mRunable, 800);
	}

	/**
	 * Returns whether the SD card is mounted; when it is not, a non-cancelable dialog is queued
	 * whose confirm button finishes the activity.
	 */
	final boolean checkSDCard(){
		boolean isSdcardMounted = ToolHelper.isSdCardMounted();
		if (!isSdcardMounted) {
			// called from a worker thread, so the dialog is shown on the UI thread
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					new AlertDialog.Builder(mContext).setTitle("提示")
							.setMessage("SD卡未挂载，请先挂载SD卡！")
							.setCancelable(false)
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							}).show();
				}
			});
		}
		return isSdcardMounted;
	}
	
	/**
	 * The buttons and the page dots are shown alternately: either the buttons fade in and the dots
	 * hide, or the buttons hide and the dots show.
	 */
	final void displayLoginButton(boolean display) {
		if(display){
			Animation animation = AnimationUtils.loadAnimation(mContext,
					android.R.anim.fade_in);
			mRegisterButton.startAnimation(animation);
			mLoginButton.startAnimation(animation);
		}
		mRegisterButton.setVisibility(display? View.VISIBLE : View.GONE);
		mLoginButton.setVisibility(display? View.VISIBLE : View.GONE);
		mPointLayout.setVisibility(display? View.GONE : View.VISIBLE);
	}

	/**
	 * Appends five pages, each with its own background image, to mGuideViews; it is called once
	 * from initEvents, and a second call would double the list.
	 */
	private void initGuideView() {
		for (int i = 0; i < 5; i++) {
			View inflate = LayoutInflater.from(mContext).inflate(
					R.layout.parallax_page_layout, null);
			int resId = 0;
			switch (i) {
			case 0:
				resId = R.drawable.guidance_page_one_bg;
				break;
			case 1:
				resId = R.drawable.guidance_page_two_bg;
				break;
			case 2:
				resId = R.drawable.guidance_page_three_bg;
				break;
			case 3:
				resId = R.drawable.guidance_page_four_bg;
				break;
			case 4:
				resId = R.drawable.guidance_page_five_bg;
				break;
			default:
				break;
			}
			((ImageView) inflate.findViewById(R.id.guidance_picture))
					.setImageResource(resId);
			mGuideViews.add(inflate);
		}
	}

	/**
	 * Resets the four given dots to the normal image; onPageSelected passes the four dots other
	 * than the pressed one.
	 */
	final void setBackground(ImageView p1, ImageView p2, ImageView p3,
			ImageView p4) {
		p1.setBackgroundResource(R.drawable.start_point_normal);
		p2.setBackgroundResource(R.drawable.start_point_normal);
		p3.setBackgroundResource(R.drawable.start_point_normal);
		p4.setBackgroundResource(R.drawable.start_point_normal);
	}

	@Override
	protected void initEvents() {
		initGuideView();
		mViewPager.setAdapter(mPagerAdapter);
		GuidancePageTransformer transformer = new GuidancePageTransformer();
		transformer.useFullTranslation();
		mViewPager.setPageTransformer(true,
				transformer);
		// A first launch starts at page 0 with the dots; otherwise the guide opens on the last
		// page with the buttons. The listener is attached afterwards, so this initial selection
		// does not pass through onPageSelected.
		if(mFirstLogin){
			mViewPager.setCurrentItem(0);
			displayLoginButton(false);
		}else{
			mViewPager.setCurrentItem(4);
			displayLoginButton(true);
		}
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Only pages 3 and 4 change the buttons: reaching the last page shows them and
				// swiping back to page 3 hides them again; pages 0 to 2 leave them as they are.
				switch (position % 5) {
				case 0:
					mPoint1.setBackgroundResource(R.drawable.start_point_press);
					setBackground(mPoint2, mPoint4, mPoint3, mPoint5);
					break;
				case 1:
					mPoint2.setBackgroundResource(R.drawable.start_point_press);
					setBackground(mPoint1, mPoint3, mPoint4, mPoint5);
					break;
				case 2:
					mPoint3.setBackgroundResource(R.drawable.start_point_press);
					setBackground(mPoint2, mPoint4, mPoint1, mPoint5);
					break;
				case 3:
					mPoint4.setBackgroundResource(R.drawable.start_point_press);
					setBackground(mPoint2, mPoint3, mPoint1, mPoint5);
					displayLoginButton(false);
					break;
				case 4:
					mPoint5.setBackgroundResource(R.drawable.start_point_press);
					setBackground(mPoint2, mPoint4, mPoint1, mPoint3);
					displayLoginButton(true);
					break;
				}
			}

		});
		mRegisterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes false as the third argument, as the login button does, and adds this
				// activity to SysApplication's temporary activities.
				SysApplication.startActivity(mContext,
						RegisterNumberActivity.class, false);
				SysApplication.getInstance().addTempActivity(
						(Activity) mContext);
			}
		});
		mLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SysApplication.startActivity(mContext, LoginActivity.class,
						false);
				SysApplication.getInstance().addTempActivity(
						(Activity) mContext);
			}
		});
	}

	@Override
	protected void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.viewPage);
		mLoginButton = (Button) findViewById(R.id.btn_login);
		mRegisterButton = (Button) findViewById(R.id.btn_register);
		mPoint1 = (ImageView) findViewById(R.id.img1);
		mPoint2 = (ImageView) findViewById(R.id.img2);
		mPoint3 = (ImageView) findViewById(R.id.img3);
		mPoint4 = (ImageView) findViewById(R.id.img4);
		mPoint5 = (ImageView) findViewById(R.id.img5);
		mTransitionLayout = (RelativeLayout) findViewById(R.id.loading_screen_layout);
		mPointLayout = (LinearLayout) findViewById(R.id.lLay_point);
		// Buttons start hidden; initEvents decides whether they appear.
		mRegisterButton.setVisibility(View.GONE);
		mLoginButton.setVisibility(View.GONE);
	}
}
