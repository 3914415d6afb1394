/*
 * Verifies a phone number for either registration or password reset, switching between the two on
 * the "mobileInfo" intent extra. onCreate wires the views and immediately requests a code through
 * sendCode. That call starts a 60-second Chronometer countdown, and the resend link takes its
 * place when the countdown ends. The Next menu item runs checkInput, then registerOrResetPassword.
 * Both network paths end in processRegisterResult, which either logs the user in and opens
 * PerfectActivity, or opens ResetPasswordActivity. The chosen flow, phone number, code and
 * password are kept in fields shared by all these steps.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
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
import com.dalvinix.groupchat.view.ValidatorEditText;
import com.dalvinix.groupchat.manager.LocationTracker;

public class EnterCaptchaActivity extends BaseActivity {

    TextView mResendText;
    TextView mCodeTipView;
    private View mDivider;
    private ValidatorEditText mCodeView;
    private ValidatorEditText mPasswordView;
    private String mCode;
    private String mPassword;
    /**
     * Set from the "mobileInfo" extra; the value "findPwd" selects the reset flow everywhere, and
     * any other value or null selects registration.
     */
    private String mMobileInfo;
    /**
     * Replaced in initData by the "phoneNum" extra, which is null when the intent lacks it.
     */
    String mCellphone = "0";
    Chronometer mChronometer;
    private AppCache mAppCache;

    /**
     * Seconds still to count down; set by initTimer and decremented by the tick listener.
     */
    long timeLeftInS = 0;

    /**
     * Installs a fresh tick listener each time, so a resend restarts the count from countTime
     * instead of adding a second listener.
     */
    private void initTimer(long countTime) {
        timeLeftInS = countTime;
        mResendText.setVisibility(View.INVISIBLE);// 倒计时显示时去除重发文字
        mChronometer.setVisibility(View.VISIBLE);
        mChronometer
                .setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        // With countTime 60, the ticks show 59 down to 0, and the tick after that
                        // stops the chronometer and brings back the resend link.
                        if (timeLeftInS <= 0) {
                            mChronometer.stop();
                            mChronometer.setVisibility(View.GONE);
                            mResendText.setEnabled(true);
                            mResendText.setVisibility(View.VISIBLE);
                            mResendText.setText(getString(R.string.hint_send_code));
                        } else {
                            timeLeftInS -= 1;
                            mChronometer.setText(timeLeftInS + getString(R.string.second));
                        }
                    }
                });
    }

    /**
     * Handles the reply to a code request: stores the first user's uid when the list has one, and
     * closes this screen for result codes 10002 and 10010.
     */
    final void processSendCodeResult(UserList userList) {
        if (!userList.isEmpty()) {
            mAppCache.setUid(userList.first().getUid());
        }
        if (userList.getCode() == 10002) {
            // The 800 ms delay lets the toast shown below appear before finish runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 800);
        } else if (userList.getCode() == 10010) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 800);
        }
        // Runs for every code, including the two that close the screen.
        ToastUtils.showToast(userList.getMessage());
    }

    /**
     * Sends the entered data to the server; both branches show a loading dialog on request and
     * dismiss it on error or in processRegisterResult.
     */
    private void registerOrResetPassword() {
        if (TextUtils.isEmpty(mMobileInfo) || !mMobileInfo.equals("findPwd")) {
            // 注册
            mPassword = ToolHelper.md5(mPassword);
            RequestMap requestMap = new RequestMap();
            requestMap.put("cellphone", mCellphone);
            requestMap.put("password", mPassword);
            requestMap.put("verifycode", mCode);
            UserApi.getInstance().register(requestMap, new RequestListener() {
                @Override
                public void onRequest() {
                    LoadingDialog.showProgress(mContext, getString(R.string.hint_load));
                }

                @Override
                public void onSuccess(Object data, String url, int tag, Class clazz) {
                    processRegisterResult((UserList) data);
                }

                @Override
                public void onError(String message, String url, int tag) {
                    ToastUtils.showShortToast(message);
                    LoadingDialog.dismissProgress();
                }
            });
        } else {
            // The reset flow only checks the code here; no password is sent, because that field is
            // hidden.
            UserApi.getInstance().verifyCode(mCellphone, mCode, new RequestListener() {
                @Override
                public void onRequest() {
                    LoadingDialog.showProgress(mContext, getString(R.string.hint_load));
                }

                @Override
                public void onSuccess(Object data, String url, int tag, Class clazz) {
                    processRegisterResult((UserList) data);
                }

                @Override
                public void onError(String message, String url, int tag) {
                    ToastUtils.showShortToast(message);
                    LoadingDialog.dismissProgress();
                }
            });
        }

    }

    /**
     * Restarts the 60-second countdown; called from onRequest of each code request, before any
     * reply arrives.
     */
    final void startTime() {
        initTimer(60);
        mChronometer.start();
    }

    /**
     * Copies both fields into mPassword and mCode; the password is validated only when mMobileInfo
     * is null or empty, so the hidden field is skipped in the reset flow.
     */
    public boolean checkInput() {
        mPassword = mPasswordView.getText().toString();
        mCode = mCodeView.getText().toString();
        boolean isValid = true;
        if (!mCodeView.validate())
            isValid = false;
        // 重置密码界面不用验证密码框
        if (isValid && TextUtils.isEmpty(mMobileInfo))
            if (!mPasswordView.validate())
                isValid = false;

        return isValid;
    }

    /**
     * Replaces the standard title with a custom view whose home button simply finishes the
     * activity.
     */
    @Override
    protected void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE);

        View titleContentView = LayoutInflater.from(mContext).inflate(
                R.layout.actionbar_home_layout, null);
        actionBar.setCustomView(titleContentView);
        TextView title = (TextView) titleContentView
                .findViewById(android.R.id.title);
        title.setText(getString(R.string.msg_verify));
        View home = titleContentView.findViewById(android.R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Must run after initViews, since it hides the password field and divider for the reset flow.
     */
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mMobileInfo = intent.getStringExtra("mobileInfo");
            // 若是重置密码功能，则隐藏密码栏
            if (!TextUtils.isEmpty(mMobileInfo) && mMobileInfo.equals("findPwd")) {
                mPasswordView.setVisibility(View.GONE);
                mDivider.setVisibility(View.GONE);
            }
            mCellphone = intent.getStringExtra("phoneNum");
        }
    }

    @Override
    protected void initEvents() {
        // Underlines the resend link; tapping it requests a new code and restarts the countdown.
        mResendText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mResendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }

    @Override
    protected void initViews() {
        mResendText = (TextView) findViewById(R.id.retry_code);
        mCodeTipView = (TextView) findViewById(R.id.tv_tip);
        mCodeView = (ValidatorEditText) findViewById(R.id.et_code);
        mPasswordView = (ValidatorEditText) findViewById(R.id.et_pwd);
        mChronometer = (Chronometer) findViewById(R.id.chronometer);
        mDivider = findViewById(R.id.divider);
    }

    /**
     * The order matters: sendCode reads mMobileInfo and mCellphone set by initData, and initTimer
     * needs the views from initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_captcha_layout);
        mAppCache = AppCache.instance();
        initViews();
        initActionBar();
        initData();
        initEvents();
        sendCode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one always-visible badge item labelled with the Next string.
        new MenuBadgeBuilder().setActivity(this).setMenu(menu).setTitle("").withDefaults()
                .showAlways().build(BadgeStyle.LARGE, getString(R.string.next));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only item id 1 is handled; input errors are left to the validators, and a missing
        // network just shows a toast.
        if (item.getItemId() == 1) {
            if (checkInput()) {
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.showToastResId(R.string.net_none);
                } else {
                    registerOrResetPassword();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared result handler for both flows; it always dismisses the loading dialog first, and any
     * nonzero code only shows the server message.
     */
    public void processRegisterResult(UserList userList) {
        LoadingDialog.dismissProgress();
        int code = userList.getCode();
        if (code == 0) {
            if ((mMobileInfo == null || !mMobileInfo.equals("findPwd"))) {
                // 保存用户登录信息并更新地址
                if (userList.first() != null) {
                    mAppCache.login(mCellphone, mPassword,
                            userList.first());
                }
                // Uploads GPS and city info when a city code is known; otherwise it starts
                // tracking.
                if (LocationTracker.getInstance().hasCityCode()) {
                    LocationTracker.getInstance().uploadGps();
                    LocationTracker.getInstance().uploadCityInfo();
                } else {
                    LocationTracker.getInstance().startTracking();
                }
                ToastUtils.showToastResId(R.string.hint_register_success);
                // Clears the temporary activity list before opening PerfectActivity.
                SysApplication.getInstance().clearTempActivity();
                SysApplication.startActivity(mContext, PerfectActivity.class, true);
            } else {
                SysApplication.startActivity(mContext, ResetPasswordActivity.class, false);
                // The reset flow keeps this screen open and adds it to the same temporary list.
                SysApplication.getInstance().addTempActivity((Activity) mContext);
            }
        } else {
            ToastUtils.showToast(userList.getMessage());
        }
    }

    /**
     * Requests an SMS code for mCellphone, passing the flag "1" in the reset flow and "0"
     * otherwise; the tip text and countdown are set in onRequest.
     */
    public void sendCode() {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showToastResId(R.string.net_none);
        } else if (!TextUtils.isEmpty(mMobileInfo) && mMobileInfo.equals("findPwd")) {
            UserApi.getInstance().requestVcode(mCellphone, "1", new RequestListener() {
                @Override
                public void onRequest() {
                    startTime();
                    mCodeTipView.setText(getString(R.string.hint_send_code_describe1)
                            + mCellphone + getString(R.string.hint_send_code_describe2));
                }

                @Override
                public void onSuccess(Object data, String url, int tag, Class clazz) {
                    // A successful reply goes to processSendCodeResult; errors only toast and
                    // leave the countdown running.
                    processSendCodeResult((UserList) data);
                }

                @Override
                public void onError(String message, String url, int tag) {
                    ToastUtils.showShortToast(message);
                }
            });
        } else {
            UserApi.getInstance().requestVcode(mCellphone, "0", new RequestListener() {
                @Override
                public void onRequest() {
                    startTime();
                    mCodeTipView.setText(getString(R.string.hint_send_code_describe1)
                            + mCellphone + getString(R.string.hint_send_code_describe2));
                }

                @Override
                public void onSuccess(Object data, String url, int tag, Class clazz) {
                    processSendCodeResult((UserList) data);
                }

                @Override
                public void onError(String message, String url, int tag) {
                    ToastUtils.showShortToast(message);
                }
            });
        }
    }
}
