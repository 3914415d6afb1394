/*
 * Lets the user type a short activity post, capped at 48 characters by the counter, or build one
 * from time and wish buttons. The buttons fill the text as "<time>有谁陪我<wish>?". onTextChanged
 * refreshes the remaining-count hint. It disables the buttons once the text is typed freely and no
 * longer matches one of those template sentences. The ConversationInfo passed in as JSON is
 * updated with the text and sent on to PublishActivity.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.im.manager.ServerClock;
import com.dalvinix.groupchat.model.ConversationInfo;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.BadgeStyle;
import com.dalvinix.groupchat.view.MenuBadgeBuilder;

import java.util.Calendar;

public class ForumTextInputActivity extends BaseActivity implements TextWatcher {

    private TextView mInputHint;
    private EditText mContextText;
    private ViewGroup mLabelDateLayout;
    private ViewGroup mLabelWishLayout;
    private TableLayout mLabelLayout;
    private TextView mDoubanTitle;

    /**
     * Index of the first date phrase shown, picked from the current server hour; the buttons show
     * three phrases starting here.
     */
    private int timeStartIndex;
    /**
     * The current time and wish parts; every button rebuilds the sentence from both, so choosing
     * one keeps the other.
     */
    private String timeString;
    private String wishString;

    private ConversationInfo mPublishProperty;

    /**
     * Six date phrases in time order, so a run of three consecutive entries forms the button
     * labels.
     */
    private static final String[] mDateArray = {"今天上午", "今天下午", "今天晚上", "明天上午", "明天下午", "明天晚上"};
    private static final String[] mWishArray = {"去K歌", "看电影", "一起吃饭"};

    /**
     * Builds the HTML count of characters left out of 48: length 10 gives blue 38, 0 gives grey
     * 48, and 48 or more gives red 0.
     */
    private String color(int length) {
        if (length >= 48) {
            return "<font color=red> 0</font>";
        } else if (length == 0) {
            return "<font color=#acacac> 48</font>";
        } else {
            return "<font color=#3499DA> " + (48 - length) + "</font>";
        }
    }

    /**
     * Walks the date row by index and applies the same change to the wish child at that index;
     * true shows the buttons pressed and makes them unclickable.
     */
    private void allClickDisabled(boolean disabled) {
        for (int i = 0; i < mLabelDateLayout.getChildCount(); i++) {
            if (mLabelDateLayout.getChildAt(i) instanceof Button) {
                mLabelDateLayout.getChildAt(i).setPressed(disabled);
                mLabelDateLayout.getChildAt(i).setClickable(!disabled);
                mLabelWishLayout.getChildAt(i).setPressed(disabled);
                mLabelWishLayout.getChildAt(i).setClickable(!disabled);
            }
        }
    }

    /**
     * Compares status with all 18 date and wish combinations; a null status throws
     * NullPointerException inside the try and yields false.
     */
    private boolean checkFormat(String status) {
        try {
            for (int i = 0; i < mDateArray.length; i++) {
                for (int j = 0; j < mWishArray.length; j++) {
                    if (status.equals(new StringBuilder().append(mDateArray[i]).append("有谁陪我")
                            .append(mWishArray[j]).append("?").toString()))
                        return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Parses the "publishProperty" JSON extra into mPublishProperty.
     */
    private void initExtraDate() {
        String publishProperty = getIntent().getStringExtra("publishProperty");
        mPublishProperty = Utils.parse(publishProperty, ConversationInfo.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initExtraDate();
        initViews();
        initActionBar();
        initEvents();

    }

    @Override
    protected void initViews() {
        // The content view is set here, so onCreate must call initViews before the action bar or
        // event setup.
        setContentView(R.layout.forum_text_input_layout);
        mContextText = (EditText) findViewById(R.id.forum_content_text);
        mInputHint = (TextView) findViewById(R.id.input_hint);
        mLabelDateLayout = (ViewGroup) findViewById(R.id.label_date);
        mLabelWishLayout = (ViewGroup) findViewById(R.id.label_wish);
        mLabelLayout = (TableLayout) findViewById(R.id.label_layout);
        mDoubanTitle = (TextView) findViewById(R.id.douban_title);

        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(ServerClock.getInstance().getCurrentTimeMillis());
        // Hours before 8 start at index 0, 8 to 11 at 1, 12 to 17 at 2, and later at 3; at hour 14
        // the buttons read entries 2, 3 and 4.
        int hours = currentTime.get(Calendar.HOUR_OF_DAY);
        if (hours < 8) {
            timeStartIndex = 0;
        } else if (hours < 12) {
            timeStartIndex = 1;
        } else if (hours < 18) {
            timeStartIndex = 2;
        } else {
            timeStartIndex = 3;
        }
        for (int i = 0; i < mLabelDateLayout.getChildCount(); i++) {
            if (mLabelDateLayout.getChildAt(i) instanceof Button) {
                ((Button) mLabelDateLayout.getChildAt(i)).setText(mDateArray[timeStartIndex + i]);
            }
        }
        // Matches the first button label and the first wish, so a lone wish tap still forms a full
        // sentence.
        timeString = mDateArray[timeStartIndex];
        wishString = mWishArray[0];
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        View titleContentView = LayoutInflater.from(mContext).inflate(R.layout.actionbar_home_layout, null);
        actionBar.setCustomView(titleContentView);
        TextView title = (TextView) titleContentView.findViewById(android.R.id.title);
        title.setText("发布活动");
        View home = titleContentView.findViewById(android.R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initEvents() {
        mContextText.addTextChangedListener(this);
        // A muted property hides the template buttons and shows "@" followed by its draft instead.
        if (mPublishProperty != null && mPublishProperty.isMuted()) {
            mLabelLayout.setVisibility(View.GONE);
            mDoubanTitle.setVisibility(View.VISIBLE);
            mDoubanTitle.setText("@" + mPublishProperty.getDraft());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuBadgeBuilder().setActivity(this).setMenu(menu).setTitle("发布")
                .withDefaults().showAlways().build(BadgeStyle.LARGE, "发布");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only item id 1 publishes; empty text gets a toast instead.
        if (item.getItemId() == 1) {

            if (!TextUtils.isEmpty(mContextText.getText())) {
                // Clears pinned and stores the text as status before the object is re-serialized
                // under the same "publishProperty" key.
                mPublishProperty.setPinned(false);
                mPublishProperty.setStatus(mContextText.getText().toString());

                Bundle bundle = new Bundle();
                bundle.putString("publishProperty", Utils.json(mPublishProperty));
                SysApplication.startActivityAttachAnim(mContext, PublishActivity.class, true, bundle, null);
            } else {
                ToastUtils.showShortToast("请填写活动内容!");
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each button handler replaces the whole text with a rebuilt template sentence; that text
     * change refreshes the counter, and because it matches checkFormat the buttons stay enabled.
     */
    public void onClickFirstTime(View v) {
        timeString = mDateArray[timeStartIndex + 0];
        mContextText.setText(new StringBuilder().append(timeString).append("有谁陪我").append(wishString).append("?").toString());
    }

    public void onClickSecondTime(View v) {
        timeString = mDateArray[timeStartIndex + 1];
        mContextText.setText(new StringBuilder().append(timeString).append("有谁陪我").append(wishString).append("?").toString());
    }

    public void onClickThirdTime(View v) {
        timeString = mDateArray[timeStartIndex + 2];
        mContextText.setText(new StringBuilder().append(timeString).append("有谁陪我").append(wishString).append("?").toString());
    }

    public void onClickFirstWish(View v) {
        wishString = mWishArray[0];
        mContextText.setText(new StringBuilder().append(timeString).append("有谁陪我").append(wishString).append("?").toString());
    }

    public void onClickSecondWish(View v) {
        wishString = mWishArray[1];
        mContextText.setText(new StringBuilder().append(timeString).append("有谁陪我").append(wishString).append("?").toString());
    }

    public void onClickThreeWish(View v) {
        wishString = mWishArray[2];
        mContextText.setText(new StringBuilder().append(timeString).append("有谁陪我").append(wishString).append("?").toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The count uses s.length(), so the hint reflects the full current text, whether typed or
        // set by a button.
        mInputHint.setText(Html.fromHtml("还可以输入" + color(s.length()) + " 个字"));
        // The buttons stay enabled for empty text or an exact template sentence, and are disabled
        // for anything else.
        allClickDisabled(s.length() != 0 && !checkFormat(s.toString()));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
