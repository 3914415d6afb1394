/*
 * Screen whose body is an empty FrameLayout under the shared custom title bar, where the home
 * button goes back. initActionBar reads its title from getScreenTitle, so a subclass changes the
 * title by overriding that one method.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvinix.groupchat.R;

/**
 * Friends screen, opened from the home action bar's left button: the shared title bar with its
 * back button.
 */
public class FriendsActivity extends BaseActivity {
	@Override
	protected void initActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		// The mask leaves only the custom view, hiding the platform title and home icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		View actionBarHomelayout = LayoutInflater.from(mContext).inflate(R.layout.actionbar_home_layout, null);
		actionBar.setCustomView(actionBarHomelayout);
		((TextView) actionBarHomelayout.findViewById(android.R.id.title)).setText(getScreenTitle());
		actionBarHomelayout.findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/** The title on the shared bar; the other plain screens opened from the home bar give theirs. */
	protected String getScreenTitle() {
		return "朋友";
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initViews() {
		// The body is a bare frame built in code, so only the title bar shows over an empty area.
		setContentView(new FrameLayout(mContext));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initActionBar();
		initEvents();
	}
}
