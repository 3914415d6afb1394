package com.dalvinix.groupchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.groupchat.R;

/**
 * The hint text view with an arrow indicator. Arrow indicator can be moved to a specified position so that it
 * appears the indicator is pointing to that position.
 */
public class GroupHintView extends RelativeLayout {
	/** The text view for hint text */
	private TextView textView;
	/** Left margin of the hint text view */
	private int textLeftMargin;
	/** X position the indicator points to, in this layout's coordinates */
	private int anchorX = -1;
	/** Arrow indicator view */
	private View indicatorView;
	/** View the hint is anchored to */
	private View anchorView;
	/** Width of this view's layout */
	private int layoutWidth;

	/** Constructor */
	public GroupHintView(Context context) {
		super(context);
		init(context);
	}

	/** Constructor */
	public GroupHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/** Constructor */
	public GroupHintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Initialize this view's content.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.hint_text_layout, this);
		textView = (TextView) findViewById(R.id.text_view);
		textView.setClickable(true);
		indicatorView = findViewById(R.id.indicator);
	}

	/** Move indicator to its needed position */
	private void updateIndicatorPosition() {
		// Margins are applied only when both the layout width and an anchor are known. A show()
		// before the first layout is finished from onLayout. The default -1 and 0 both skip.
		if (layoutWidth > 0 && anchorX > 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
			params.leftMargin = textLeftMargin;
			textView.setLayoutParams(params);
			params = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
			// Centres the arrow on anchorX. With anchorX 200 and an arrow 30 wide, leftMargin is
			// 185. Before the arrow is measured its width is 0, so the margin is anchorX.
			params.leftMargin = anchorX - (indicatorView.getWidth() / 2);
			indicatorView.setLayoutParams(params);
		}
	}

	/** Hide the hint view */
	public final void hide() {
		// Clearing the anchor makes isAnchoredTo false for every view while hidden.
		anchorView = null;
		setVisibility(INVISIBLE);
	}

	/**
	 * Show the hint view.
	 * 
	 * @param anchorView
	 *            the view to anchor to
	 * @param leftMargin
	 *            the left margin of the hint text
	 * @param screenX
	 *            the X position the indicator points to
	 */
	public final void show(View anchorView, int leftMargin, int screenX, String text) {
		this.textLeftMargin = leftMargin;
		// This is used directly as a left margin in this layout, so it must be in this layout's
		// coordinates.
		this.anchorX = screenX;
		this.anchorView = anchorView;
		textView.setText(text);
		setVisibility(VISIBLE);
		updateIndicatorPosition();
	}

	public final boolean isAnchoredTo(View view) {
		// Returns false for a null view even when no anchor is set.
		return (this.anchorView != null && this.anchorView == view);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The width is captured only on the first non-empty layout. Later size changes do not move
		// the indicator again.
		if (layoutWidth == 0 && r > l) {
			layoutWidth = r - l;
			updateIndicatorPosition();
		}
	}
}
