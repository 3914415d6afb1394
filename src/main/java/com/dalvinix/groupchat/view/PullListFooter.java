/*
 * Footer row of a PullListView that shows a hint text and a progress bar for loading more items.
 * applyState maps a RefreshState onto the footer. LOADING shows the progress bar and the loading
 * text. RESET shows or hides the footer and picks the load-more or the finished text. Both
 * pull-refresh states hide it. A hidden footer is shrunk to 1 pixel with its content gone rather
 * than being removed. A click starts loading only when the list's mode enables the footer and more
 * data exists.
 */
package com.dalvinix.groupchat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvinix.groupchat.R;

final class PullListFooter extends LinearLayout implements android.view.View.OnClickListener {
	final PullListView listView;

	private View contentView;
	/**
	 * Height last applied, 0 until the first call, so the first setFooterShown always applies its
	 * layout.
	 */
	private int currentHeight;
	
	TextView hintText;
	ProgressBar progressBar;
	int activeColor;
	int normalColor;
	private int footerHeight;

	PullListFooter(PullListView listView, Context context) {
		super(context);
		this.listView = listView;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pull_footer_layout, this);
		contentView = findViewById(R.id.footer_content);
		hintText = (TextView) findViewById(R.id.footer_hint_text);
		progressBar = (ProgressBar) findViewById(R.id.footer_progressbar);
		setOnClickListener(this);
		normalColor = getResources().getColor(R.color.gray);
		activeColor = getResources().getColor(R.color.color_4d);
		// 60 dp converted to pixels; a density of 2 gives 120.
		footerHeight = (int) (60F * getContext().getResources().getDisplayMetrics().density);
		// A missing text on the list falls back to a string resource, so texts already set on the
		// list are kept.
		if (listView.loadMoreText == null)
			listView.loadMoreText = listView.context.getString(R.string.footer_click_to_load_more);
		if (listView.loadingText == null)
			listView.loadingText = listView.context.getString(R.string.footer_loading);
		if (listView.finishedText == null)
			listView.finishedText = listView.context.getString(R.string.footer_no_more);
		hintText.setText(listView.loadMoreText);
	}

	// Updates the footer's progress bar, hint text and height for the given state.
	static void applyState(PullListFooter footer, RefreshState state) {
		if (state == RefreshState.LOADING) {
			footer.progressBar.setVisibility(View.VISIBLE);
			footer.hintText.setText(footer.listView.loadingText);
		} else if (state == RefreshState.RESET) {
			// On RESET, the footer is shown only if more data exists and not all is loaded.
			footer.setFooterShown(!footer.listView.isAllLoaded() ? footer.listView.hasMore : false);
			footer.progressBar.setVisibility(View.GONE);
			if (footer.listView.hasMore) {
				footer.hintText.setText(footer.listView.loadMoreText);
				footer.hintText.setTextColor(footer.normalColor);
			} else {
				// The finished text uses the other colour, which marks the end of the data.
				footer.hintText.setText(footer.listView.finishedText);
				footer.hintText.setTextColor(footer.activeColor);
			}
		} else if (state == RefreshState.TURN_TO_REFRESH || state == RefreshState.REFRESHING) {
			footer.setFooterShown(false);
		}
	}

	final void setFooterShown(boolean shown) {
		// A request to show the footer is ignored when no more data exists; hiding always
		// proceeds.
		if (shown && !listView.hasMore)
		{
		    
		}
		else
		{
			int height;
			if (shown)
				height = footerHeight;
			else
				height = 1;
			// Layout is redone only when the height actually changes.
			if (height != currentHeight) {
				AbsListView.LayoutParams params;
				if (shown)
					contentView.setVisibility(View.VISIBLE);
				else
					contentView.setVisibility(View.GONE);
				params = (AbsListView.LayoutParams) getLayoutParams();
				// A footer not yet placed in the list has no layout params, so list-style params
				// are created.
				if (params == null)
					params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				params.height = height;
				setLayoutParams(params);
				currentHeight = height;
			}
		}
	}

	@Override
	public final void onClick(View view) {
		// Clicks do nothing when the mode disables the footer or no more data exists.
		if (listView.mode.isFooterEnabled() && listView.hasMore)
			listView.setState(RefreshState.LOADING);
	}

}
