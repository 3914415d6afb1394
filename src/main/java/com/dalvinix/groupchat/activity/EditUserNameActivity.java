/*
 * Lets the user edit a nickname. The current name arrives in the name extra, and pressing the
 * completion menu item validates the trimmed text and returns it as the name extra with RESULT_OK,
 * leaving the caller to apply it.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.util.NetworkUtils;
import com.dalvinix.groupchat.util.SpecialCharChecker;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.BadgeStyle;
import com.dalvinix.groupchat.view.MenuBadgeBuilder;

/**
 * 编辑昵称<br>
 */
public class EditUserNameActivity extends BaseActivity{
	
	private EditText mEditView;
	private String mName;

	@Override
	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		// Only the custom view is displayed; home and title are masked out so the inflated layout
		// supplies both the title and the back control.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		View view = LayoutInflater.from(mContext).inflate(R.layout.actionbar_home_layout, null);
		actionBar.setCustomView(view);
		((TextView)view.findViewById(android.R.id.title)).setText(getString(R.string.edit_info_nick));
		view.findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initEvents() {
		// Prefills the field with the name passed by the caller; a missing extra leaves it empty.
		String name = getIntent().getStringExtra("name");
		mEditView.setText(name);
	}

	@Override
	protected void initViews() {
		mEditView = (EditText)findViewById(R.id.et_info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_edit_layout);
		initViews();
		initActionBar();
		initEvents();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuBadgeBuilder()
			.setActivity(this)
			.setMenu(menu)
			.setTitle("")
			.withDefaults()
			.showAlways()
			.build(BadgeStyle.LARGE, getString(R.string.complete));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the item with id 1 is handled here; a name containing special characters, or
		// exactly "0", is refused with a toast.
		if (item.getItemId() == 1) {
			mName = mEditView.getText().toString().trim();
			if (SpecialCharChecker.containsSpecialChar(mName) || mName.equals("0")) {
				ToastUtils.showToast("您输入的昵称不合法！");
			} else {
				setData();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public void setData() {
		// Without a network the screen stays open; otherwise the trimmed name is returned to the
		// caller and the screen closes.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			ToastUtils.showToast(getString(R.string.net_none));
		} else {
			Intent data = new Intent();
			data.putExtra("name", mName);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
}
