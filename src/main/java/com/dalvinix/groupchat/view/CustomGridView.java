/*
 * Grid view that lays out every row at full height, so it can sit inside a scrolling parent.
 * onMeasure swaps the height spec for a very large AT_MOST bound, and the touch overrides only
 * pass events on to the grid.
 */
package com.dalvinix.groupchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that can be nested in a ScrollView.
 */
public class CustomGridView extends GridView {

	@SuppressWarnings("unused")
	private Context context;

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec, so the AT_MOST mode bits
		// stay intact, and the grid takes the total height of its rows.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return super.onTouchEvent(e);
	}
}
