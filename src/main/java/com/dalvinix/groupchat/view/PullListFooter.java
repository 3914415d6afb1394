package com.dalvinix.groupchat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvinix.groupchat.R;

/**
 * Load-more row at the list bottom. Its progress bar, hint text and height follow the list's
 * RefreshState.
 */
final class PullListFooter extends LinearLayout implements android.view.View.OnClickListener {
	final PullListView listView;

	private View contentView;
	private int currentHeight;
	
	TextView hintText;
	ProgressBar progressBar;
	int activeColor;
	int normalColor;
	private int footerHeight;

	private PullListFooter(PullListView pulllistview, Context context) {
		super(context);
		listView = pulllistview;
		LayoutInflater layoutinflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
		layoutinflater.inflate(R.layout.pull_footer_layout, this);
		contentView = findViewById(R.id.footer_content);
		hintText = (TextView) findViewById(R.id.footer_hint_text);
		progressBar = (ProgressBar) findViewById(R.id.footer_progressbar);
		setOnClickListener(this);
		normalColor = getResources().getColor(R.color.gray);
		activeColor = getResources().getColor(R.color.color_4d);
		// 60 dp converted to pixels; at density 2 this is 120 px.
		footerHeight = (int) (60F * getContext().getResources().getDisplayMetrics().density);
		// Default texts are written back to the list view only when it has none, so strings the
		// caller set earlier win.
		if (listView.loadingText == null)
			pulllistview.loadingText = pulllistview.context.getString(R.string.footer_click_to_load_more);
		if (listView.resetText == null)
			pulllistview.resetText = pulllistview.context.getString(R.string.footer_loading);
		if (listView.finishedText == null)
			pulllistview.finishedText = pulllistview.context.getString(R.string.footer_no_more);
		hintText.setText(listView.loadingText);
	}

	PullListFooter(PullListView pulllistview, Context context, byte byte0) {
		this(pulllistview, context);
	}

	// Updates the footer's progress bar, hint text and height for the given state.
	static void applyState(PullListFooter footer, RefreshState state) {
		boolean hidden = false;
		if (state == RefreshState.LOADING) {
			footer.progressBar.setVisibility(0);
			footer.hintText.setText(footer.listView.resetText);
		} else if (state == RefreshState.RESET) {
			// On RESET, the footer is shown only if more data exists and not all is loaded.
			footer.setFooterShown(!footer.listView.isAllLoaded() ? footer.listView.hasMore : hidden);
			footer.progressBar.setVisibility(8);
			if (footer.listView.hasMore) {
				footer.hintText.setText(footer.listView.loadingText);
				footer.hintText.setTextColor(footer.normalColor);
			} else {
				footer.hintText.setText(footer.listView.finishedText);
				footer.hintText.setTextColor(footer.activeColor);
			}
		} else if (state == RefreshState.TURN_TO_REFRESH || state == RefreshState.REFRESHING) {
			footer.setFooterShown(false);
		}
	}

	final void setFooterShown(boolean flag) {
		// A request to show is ignored when there is no more data; hiding always applies.
		if (flag && !listView.hasMore)
		{
		    
		}
		else
		{
			int i;
			if (flag)
				i = footerHeight;
			else
				i = 1;
			// Layout is touched only when the height actually changes.
			if (i != currentHeight) {
				android.widget.AbsListView.LayoutParams layoutparams;
				if (flag)
					contentView.setVisibility(0);
				else
					contentView.setVisibility(8);
				layoutparams = (android.widget.AbsListView.LayoutParams) getLayoutParams();
				if (layoutparams == null)
					layoutparams = new android.widget.AbsListView.LayoutParams(-1, -2);
				layoutparams.height = i;
				setLayoutParams(layoutparams);
				currentHeight = i;
			}
		}
	}

	@Override
	public final void onClick(View view) {
		// A click loads more only when the footer mode is enabled and more data exists.
		if (listView.mode.isFooterEnabled() && listView.hasMore)
			listView.setState(RefreshState.LOADING);
	}

}
