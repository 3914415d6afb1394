/*
 * Shows a one-time press guide: opening it records in AppCache that the guide was seen, and a tap
 * posts a POP_MASK_ACTION LabeledCount on EventBus and closes the screen.
 */
package com.dalvinix.groupchat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.model.LabeledCount;

import de.greenrobot.event.EventBus;

public class GuidePressLayout extends BaseActivity {
	private RelativeLayout mPressLayout;
	@Override
	protected void initEvents() {
		AppCache.instance().setGuidePressOnce(true);
		mPressLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new LabeledCount("android.intent.action.POP_MASK_ACTION"));
				GuidePressLayout.this.finish();
			}
		});
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.press_pull_guide_layout);
		mPressLayout = (RelativeLayout)findViewById(R.id.press_layout);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must exist before initEvents, which attaches the click listener to
		// mPressLayout.
		initViews();
		initEvents();
	}
}
