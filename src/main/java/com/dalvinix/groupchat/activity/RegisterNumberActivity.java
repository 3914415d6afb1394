/*
 * Collects a phone number, either for registration or, when started with mobileInfo set to
 * findPwd, for password recovery. The next button is a badge menu item; tapping it validates the
 * number and starts EnterCaptchaActivity with the number and the original mobileInfo. It also
 * registers this activity as temporary so it can be cleared later.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.view.BadgeStyle;
import com.dalvinix.groupchat.view.MenuBadgeBuilder;
import com.dalvinix.groupchat.view.ValidatorEditText;

/**
 *此Activity负责判断电话号码的合法性,以及显示法律条款
 */
public class RegisterNumberActivity extends BaseActivity {
	private ValidatorEditText mPhoneView;
	private String mPhone;

	private TextView mTitleView;
	private String mobileInfo;
	private TextView mLegalEntrance;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_input_phone_layout);
		// handleIntentData must run after initActionBar, since it retitles mTitleView, which only
		// exists once the action bar setup has run.
		initViews();
		initActionBar();
		initEvents();
		handleIntentData();
	}

	/*
	 * 获取传送过来的值:mobileInfo
	 */
	public void handleIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mobileInfo = intent.getStringExtra("mobileInfo");
			// Any other value, including a missing extra, keeps the register title.
			if (!TextUtils.isEmpty(mobileInfo) && mobileInfo.equals("findPwd")) {
				mTitleView.setText(getString(R.string.find_pwd));
			}
		}
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		// Shows only the custom view, hiding the default title and home icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
						| ActionBar.DISPLAY_SHOW_HOME);
		View actionBarLayout = LayoutInflater.from(mContext).inflate(
				R.layout.actionbar_home_layout, null);
		actionBar.setCustomView(actionBarLayout);

		mTitleView = (TextView) actionBarLayout
				.findViewById(android.R.id.title);
		mTitleView.setText(getString(R.string.register));
		//返回键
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
		mPhoneView = (ValidatorEditText) findViewById(R.id.et_phone);
		mLegalEntrance = (TextView) findViewById(R.id.legal_entrance);
	}

	@Override
	protected void initEvents() {
	mLegalEntrance.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SysApplication.startActivity(mContext, LegalReadActivity.class);
		}
	});	
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 判断电话号码是否正确
	 */
	public boolean checkPhone() {
		// Copies the text into mPhone before validating, so mPhone holds the last entry even when
		// validation fails.
		mPhone = mPhoneView.getText().toString();

		return mPhoneView.validate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuBadgeBuilder builder = new MenuBadgeBuilder();
		builder.setActivity(RegisterNumberActivity.this)
				.setMenu(menu)
				.setTitle("")
				.withDefaults()
				.showAlways()
				.build(BadgeStyle.LARGE, getString(R.string.next));
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the item with id 1 acts; every selection still reaches the superclass.
		if (item.getItemId() == 1) { // 点之后判断电话是否正确
			if (checkPhone()) {
				Bundle bundle=new Bundle();
				// mobileInfo is null for plain registration and is passed on unchanged.
				bundle.putString("mobileInfo", mobileInfo);			
				bundle.putString("phoneNum", mPhone);
				SysApplication.startActivity(mContext,EnterCaptchaActivity.class,bundle);
				// Kept in the temporary activity list so a later clearTempActivity call, such as
				// after a password reset, can close it.
				SysApplication.getInstance().addTempActivity(RegisterNumberActivity.this);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
