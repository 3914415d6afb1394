/*
 * Shows a help screen as an expandable list of five questions, each with one answer, backed by
 * HelpExpandableAdapter. onCreate builds the views, then the custom action bar with a fixed title,
 * then the list data and listeners. The listeners only log, and the click callbacks return false
 * so ExpandableListView keeps its own expand and collapse handling.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.adapter.HelpExpandableAdapter;
import com.dalvinix.groupchat.util.Logger;

public class HelpActivity extends BaseActivity{
	private ExpandableListView mListView;
	private HelpExpandableAdapter mHelpAdapter;
	@Override
	protected void initActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		View actionBarHomelayout = LayoutInflater.from(mContext).inflate(R.layout.actionbar_home_layout, null);
		actionBar.setCustomView(actionBarHomelayout);
		((TextView)actionBarHomelayout.findViewById(android.R.id.title)).setText("常见问题");
		actionBarHomelayout.findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initEvents() {
		// Group titles in display order; each index pairs with the row of childs at the same
		// index.
		String [] group = {
				   mContext.getString(R.string.help_first_row_title),
				   mContext.getString(R.string.help_second_row_title),
				   mContext.getString(R.string.help_three_row_title),
				   mContext.getString(R.string.help_fourthly_row_title),
				   mContext.getString(R.string.help_five_row_title)
				};
		// Each row holds a single answer string, so every group expands to exactly one child; both
		// arrays must keep the same length and order.
		String [][] childs =  {
				{mContext.getString(R.string.help_first_row_disable)},
				{mContext.getString(R.string.help_second_row_disable)},
				{mContext.getString(R.string.help_three_row_disable)},
				{mContext.getString(R.string.help_fourthly_row_disable)},
				{mContext.getString(R.string.help_five_row_disable)}
		};
		mHelpAdapter = new HelpExpandableAdapter(mContext,group,childs);
		mListView.setAdapter(mHelpAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.logDebug(null, "onItemClick ");
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				Logger.logDebug(null, "onItemClick ");
				// Returning false leaves the child click unhandled, so the list's default
				// behaviour still applies.
				return false;
			}
		});
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
				Logger.logDebug(null, "onGroupClick ");
				// Returning false lets ExpandableListView expand or collapse the group as usual.
				return false;
			}
		});
		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				Logger.logDebug(null, "onGroupExpand ");
			}
		});

	}

	@Override
	protected void initViews() {
		setContentView(R.layout.help_layout);
		mListView = (ExpandableListView)findViewById(R.id.help_list);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mListView is set up here and used by initEvents, so this order must stay.
		initViews();
		initActionBar();
		initEvents();
	}
}
