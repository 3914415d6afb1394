/*
 * Frame with a title, a description and a footnote in the rule layout. The one-argument
 * constructor adds the back icon, and subclasses can pass their own icon and left text.
 */
package com.dalvinix.groupchat.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvinix.groupchat.R;

public class RuleWindow extends BaseFrame {
	private TextView titleView;
	private TextView descView;
	private TextView psView;
	
	public RuleWindow(Context context) {
		this(context, R.drawable.window_back_icon, null);
	}
	
	public RuleWindow(Context context, int iconResId, String leftText) {
		super(context, iconResId, leftText, null);
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.rule_frame_layout, null);
		titleView = (TextView)view.findViewById(R.id.titleView);
		descView = (TextView)view.findViewById(R.id.descView);
		psView = (TextView)view.findViewById(R.id.psView);
		return view;
	}

	@Override
	public void onButtonClick(int buttonId) {
		switch(buttonId) {
		// The back icon closes the frame.
		case ICON_BACK:
			dismiss();
			break;
		}
	}
	
	/**
	 * The three views are assigned only in createView, so this must run after it.
	 */
	public final void setTexts(String title, String desc, String ps) {
		titleView.setText(title);
		descView.setText(desc);
		psView.setText(ps);
	}
}
