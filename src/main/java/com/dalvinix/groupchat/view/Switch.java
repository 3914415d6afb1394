/*
 * A two-state toggle drawn as a track, a fading inner track and a sliding thumb that carries the
 * on or off label. onMeasure builds the label layouts and sizes the switch from the widest label.
 * onLayout pins the switch to the right edge with vertical gravity, onDraw paints it from
 * thumbPosition, and onTouchEvent drags the thumb and settles the state on release. thumbPosition
 * runs from 0 (off) to getThumbScrollRange() (on) and is shared by drawing, hit testing and state
 * commits. Measuring must happen before drawing, because the layouts and switch size are created
 * there.
 */
package com.dalvinix.groupchat.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.StyleableAttrs;

public class Switch extends CompoundButton {

	private static final int[] CHECKED_STATE_SET = {
			android.R.attr.state_checked
	};

	private Context context;

	private Drawable thumbDrawable;
	private Drawable trackDrawable;
	/**
	 * Drawn over the track with an alpha that falls as the thumb moves right: fully opaque at off,
	 * transparent at on.
	 */
	private Drawable trackInnerDrawable;

	/**
	 * Fed every touch event; it is cleared only when a gesture ends without a drag.
	 */
	private VelocityTracker velocityTracker = VelocityTracker.obtain();
	/**
	 * 0 is idle, 1 is pressed on the thumb, 2 is dragging.
	 */
	private int touchMode;
	/**
	 * Set by onMeasure; switchWidth also widens the right compound padding so the button's text
	 * stops before the switch.
	 */
	private int switchWidth;
	private int switchHeight;

	/**
	 * Width of the widest label plus thumbTextPadding on each side, set in onMeasure.
	 */
	private int thumbWidth;

	/**
	 * Left bound of the switch
	 */
	private int switchLeft;
	/**
	 * Top bound of the switch
	 */
	private int switchTop;
	/**
	 * Right bound of the switch
	 */
	private int switchRight;
	/**
	 * Bottom bound of the switch
	 */
	private int switchBottom;

	private TextPaint textPaint;
	/**
	 * Label layouts built in onMeasure only while null, using onText, offText and textPaint.
	 */
	private Layout onLayout;
	private Layout offLayout;

	private CharSequence onText; //开启状态下的文字
	private CharSequence offText; //关闭状态下的文字

	private int touchSlop;
	private float touchX;
	private float touchY;

	/**
	 * Thumb offset in pixels from the track's inner left edge.
	 */
	private float thumbPosition;

	/**
	 * Release speed above which the fling direction, rather than the thumb position, decides the
	 * state.
	 */
	private int minFlingVelocity;

	private int switchPadding; //文字和图标之间的padding
	private int switchMinWidth; //最小宽度
	private int thumbTextPadding; //滑块中文字两侧的padding

	private ColorStateList textColors;

	/**
	 * Scratch rect reused for whichever drawable's padding was queried last; read it right after
	 * each getPadding call.
	 */
	private final Rect padding = new Rect();

	/**
	 * Delegates to the two-argument constructor, which uses R.attr.switchStyle as the default
	 * style.
	 */
	public Switch(Context context) {
		this(context, null);
		this.context=context;
	}

	public Switch(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.switchStyle);
		this.context=context;
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.density = getResources().getDisplayMetrics().density;

		// Each index below follows the order of StyleableAttrs.switchView. Reordering that array
		// changes what each getter returns.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.switchView, defStyle, 0);
		thumbDrawable = typedArray.getDrawable(0);
		trackDrawable = typedArray.getDrawable(1);
		trackInnerDrawable = typedArray.getDrawable(2);
		onText = typedArray.getText(3);
		offText = typedArray.getText(4);
		thumbTextPadding = typedArray.getDimensionPixelSize(5, 0);
		// Indices 7 and 8; index 6 is the text appearance read below. switchPadding defaults to 1
		// pixel and also insets the thumb inside the track in onDraw.
		switchMinWidth = typedArray.getDimensionPixelSize(7, 0);
		switchPadding = typedArray.getDimensionPixelSize(8, 1);
		
		Log.d("SwitchDebug", "mTextOn:" + onText);
		Log.d("SwitchDebug", "mTextOff:" + offText);
		Log.d("SwitchDebug", "mThumbTextPadding:" + thumbTextPadding);

		Log.d("SwitchDebug", "mSwitchMinWidth:" + switchMinWidth);
		Log.d("SwitchDebug", "mSwitchPadding:" + switchPadding);

		// Index 6 names a text appearance style; without one, textColors stays null and the labels
		// paint in textPaint's default color and size.
		int resourceId = typedArray.getResourceId(6, 0);
		if (resourceId != 0) {
			this.context=context;
			TypedArray textAppearance = context.obtainStyledAttributes(resourceId, StyleableAttrs.textAppearance);
			ColorStateList stateList = textAppearance.getColorStateList(0);
			if (stateList != null) {
				textColors = stateList;
			} else {
				// Falls back to the view's own text colors when the appearance gives none.
				textColors = getTextColors();
			}

			// A size of 0 means the appearance gave none, so the view's own text size is used.
			int textSize = textAppearance.getDimensionPixelSize(1, 0);
			if (textSize != 0) {
				if (textSize != textPaint.getTextSize()) {
					textPaint.setTextSize(textSize);
					requestLayout();//重新布局
				}
			} else {
				textPaint.setTextSize(getTextSize());
			}

			// Values 1 to 3 select sans, serif and monospace; any other value leaves tf null, so
			// the default typeface applies.
			int typeFaceIndex = textAppearance.getInt(3, 0);
			int style = textAppearance.getInt(2, 0);
			Typeface tf = null;
			switch (typeFaceIndex) {
				case 1:
					tf = Typeface.SANS_SERIF;
					break;
				case 2:
					tf = Typeface.SERIF;
					break;
				case 3:
					tf = Typeface.MONOSPACE;
					break;
			}

			if (style > 0) {
				if (tf == null) {
					tf = Typeface.defaultFromStyle(style);
				} else {
					tf = Typeface.create(tf, style);
				}

				setSwitchTypeface(tf);
				// now compute what (if any) algorithmic styling is needed
				int typefaceStyle = tf != null ? tf.getStyle() : 0;
				int need = style & ~typefaceStyle;
				textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
				textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
			} else {
				// No style: clear any faked bold and skew, and apply the base typeface, which may
				// be null.
				textPaint.setFakeBoldText(false);
				textPaint.setTextSkewX(0);
				setSwitchTypeface(tf);
			}
			textAppearance.recycle();
		}

		typedArray.recycle();

		// The slop decides when a press becomes a drag; the fling velocity decides how a release
		// is settled.
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();

		// Refresh display with current params
		refreshDrawableState();
		// Re-applying the checked state places the thumb; onLayout sets thumbPosition again once
		// the sizes are known.
		setChecked(isChecked());

	}

	/**
	 * The layout width is the text's desired width rounded up, so each layout is exactly as wide
	 * as its label.
	 */
	private Layout makeLayout(CharSequence text) {
		return new StaticLayout(text, textPaint,
				(int) Math.ceil(Layout.getDesiredWidth(text, textPaint)),
				Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
	}

	/**
	 * Skips relayout and redraw when the same typeface is already set.
	 */
	private void setSwitchTypeface(Typeface typeFace) {
		if (textPaint.getTypeface() != typeFace) {
			textPaint.setTypeface(typeFace);
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Used both to pick the label to draw and to settle a slow drag. For example, with a range of
	 * 60, positions from 30 upward count as on.
	 */
	private boolean isThumbPastCenter() {
		return thumbPosition >= (getThumbScrollRange() / 2);
	}

	/**
	 * Thumb travel is the switch width minus the thumb width minus the track's horizontal padding.
	 * For example, a width of 120, a thumb of 50 and padding 5 + 5 give 60. Without a track the
	 * travel is 0.
	 */
	private int getThumbScrollRange() {
		if (trackDrawable == null) {
			return 0;
		}
		trackDrawable.getPadding(padding);
		return switchWidth - thumbWidth - padding.left - padding.right;
	}

	/**
	 * Announces the label for the current state, or the switch_on or switch_off string when that
	 * label is empty; it reads the layouts created in onMeasure.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		Log.d("SwitchDebug", "dispatchPopulateAccessibilityEvent");
		if(isChecked()){
			final CharSequence text=onLayout.getText();
			if(TextUtils.isEmpty(text)){
				event.getText().add(context.getString(R.string.switch_on));
			}else{
				event.getText().add(text);
			}
		}else{
			final CharSequence text=offLayout.getText();
			if(TextUtils.isEmpty(text)){
				event.getText().add(context.getString(R.string.switch_off));
			}else{
				event.getText().add(text);
			}
		}
		
		return false;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		int[] attrs = getDrawableState();
		if (thumbDrawable != null)
			thumbDrawable.setState(attrs);
		if (trackDrawable != null)
			trackDrawable.setState(attrs);
		if (trackInnerDrawable != null)
			trackInnerDrawable.setState(attrs);

		invalidate();
	}

	/**
	 * Reserves room on the right for the switch, plus switchPadding when there is text, so
	 * CompoundButton's text stops before the switch.
	 */
	@Override
	public int getCompoundPaddingRight() {
		int rightPadding = super.getCompoundPaddingRight() + switchWidth;
		if (!TextUtils.isEmpty(getText())) {
			rightPadding += switchPadding;
		}
		return rightPadding;
	}

	/**
	 * Allocates one extra slot so state_checked can be merged in when the switch is checked.
	 */
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		int[] attrs = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(attrs, CHECKED_STATE_SET);
		}
		return attrs;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
		trackInnerDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);

		// The inner track fades as the thumb moves. For example, range 60 and position 30 give 255
		// - 7650/60 = 255 - 127 = 128.
		trackInnerDrawable.setAlpha((255 - ((int) thumbPosition * 255 / getThumbScrollRange())));

		trackDrawable.draw(canvas);
		trackInnerDrawable.draw(canvas);

		canvas.save();

		trackDrawable.getPadding(padding);

		int switchInnerLeft = switchLeft + padding.left;
		int switchInnerTop = switchTop + padding.top;
		int switchInnerRight = switchRight - padding.right;
		int switchInnerBottom = switchBottom - padding.bottom;

		// Clips horizontally to the track's inner edges but keeps the full height, so the thumb
		// cannot draw past the track's sides.
		canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight, switchBottom);

		thumbDrawable.getPadding(padding);
		// Rounds the float position to the nearest pixel.
		final int thumbPos = (int) (thumbPosition + 0.5f);
		// The thumb spans thumbWidth plus the thumb drawable's own padding, starting thumbPos
		// pixels from the inner left edge.
		int thumbLeft = switchInnerLeft - padding.left + thumbPos;
		int thumbRight = switchInnerLeft + thumbPos + thumbWidth +  padding.right;

		// switchPadding insets the thumb on all four sides within that span.
		thumbDrawable.setBounds(thumbLeft + switchPadding, switchTop + switchPadding, thumbRight - switchPadding,
				switchBottom - switchPadding);
		thumbDrawable.draw(canvas);

		// The label color follows the drawable state when a text appearance supplied colors.
		if (textColors != null) {
			textPaint.setColor(textColors.getColorForState(getDrawableState(), textColors.getDefaultColor()));
		}
		textPaint.drawableState = getDrawableState();

		// The label follows the side of center the thumb is on, not isChecked, so it flips partway
		// through a drag.
		Layout switchText = isThumbPastCenter() ? onLayout : offLayout;

		// Centers the label on the thumb horizontally and on the inner track vertically.
		canvas.translate((thumbLeft + thumbRight) / 2 - switchText.getWidth() / 2,
				(switchInnerTop + switchInnerBottom) / 2 - switchText.getHeight() / 2);
		switchText.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Snaps the thumb to the end that matches the checked state on each layout, using the
		// switchWidth and thumbWidth set by onMeasure.
		thumbPosition = isChecked() ? getThumbScrollRange() : 0;

		final int width = getWidth();
		final int height = getHeight();
		final int padding = getPaddingRight();
		// The switch is pinned to the right edge, just inside the right padding.
		int switchRight = width - padding;
		int switchLeft = switchRight - switchWidth;
		int switchBottom;
		int switchTop;
		int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
		
		switch (gravity) {
			// Any vertical gravity other than center or bottom places the switch at the top
			// padding.
			default:
			case Gravity.TOP:
				switchTop = getPaddingTop();
				switchBottom = switchTop + switchHeight;
				break;
			case Gravity.CENTER_VERTICAL:
				// Midpoint of the padded area. For example, height 100 with top padding 10 and
				// bottom padding 0 gives 55, so a switch 40 high spans 35 to 75.
				int paddingTop = (height + getPaddingTop() - getPaddingBottom()) / 2;
				switchTop = paddingTop - switchHeight / 2;
				switchBottom = switchTop + switchHeight;
				break;
			case Gravity.BOTTOM:
				switchBottom = height - getPaddingBottom();
				switchTop = switchBottom - switchHeight;
				break;
		}

		// The fields are written together at the end, so onDraw and hit testing see one consistent
		// rectangle.
		this.switchLeft = switchLeft;
		this.switchTop = switchTop;
		this.switchBottom = switchBottom;
		this.switchRight = switchRight;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The layouts are created on the first measure; the constructor does not build them.
		if (onLayout == null) {
			onLayout = makeLayout(onText);
		}
		if (offLayout == null) {
			offLayout = makeLayout(offText);
		}

		trackDrawable.getPadding(padding);
		final int textWidth=Math.max(onLayout.getWidth(), offLayout.getWidth());
		//总宽度(文字长度 * 2 + mThumbTextPadinng * 4 + 文字到左边的距离 + 文字到右边的距离)
		final int switchWidth = Math.max(switchMinWidth, textWidth * 2 + thumbTextPadding * 4 + padding.left + padding.right);
		//总高度
		final int switchHeight = trackDrawable.getIntrinsicHeight();

		// The thumb fits the widest label with padding on each side; for example, 30 + 5 * 2 = 40.
		thumbWidth= textWidth + thumbTextPadding * 2;

		switch (widthMode) {
			case MeasureSpec.AT_MOST:
				widthSize = Math.min(widthSize, switchWidth);
				break;
		}

		switch (heightMode) {
			case MeasureSpec.AT_MOST:
				heightSize = Math.min(heightSize, switchHeight);
				break;
		}

		this.switchWidth = switchWidth;
		this.switchHeight = switchHeight;

		// super measures the text and compound padding; that padding already includes switchWidth
		// through getCompoundPaddingRight.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Ensures the view is at least as tall as the track.
		if (getMeasuredHeight() < switchHeight) {
			setMeasuredDimension(getMeasuredWidth(), switchHeight);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every event feeds the tracker, so the release velocity covers the whole gesture.
		velocityTracker.addMovement(ev);

		final int action = ev.getActionMasked();
		
		Log.d("SwitchDebug", "MotionEvent : " + action);
		
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				Log.d("SwitchDebug","MotionEvent.ACTION_DOWN");
				
				final float x = ev.getX();
				final float y = ev.getY();
				// The hit box is the thumb's current span widened by touchSlop on every side. For
				// example, slop 8, switchLeft 100 and position 0 start the box at x 92.
				if (isEnabled()) {
					thumbDrawable.getPadding(padding);
					final int top = switchTop - touchSlop;
					final int left = switchLeft + (int) (thumbPosition + 0.5f) - touchSlop;
					final int right = thumbWidth + left + padding.left
							+ padding.right + touchSlop;
					final int bottom = switchBottom + touchSlop;

					// The comparisons are strict, so a press exactly on a box edge does not start
					// a touch.
					if (x > left && x < right && y > top && y < bottom) {
						Log.d("SwitchDebug", "Enable in widget rect");
						touchMode = 1;
						touchX = x;
						touchY = y;
					}
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				Log.d("SwitchDebug","MotionEvent.ACTION_MOVE");
				switch (touchMode) {
					case 1: {
						Log.d("SwitchDebug","TOUCH_MODE_DOWN:mTouchSlop = " + touchSlop);
						final float x = ev.getX();
						final float y = ev.getY();
						// Movement beyond the slop on either axis starts a drag, and parents such
						// as scrolling lists are told not to intercept the gesture.
						if (Math.abs(x - touchX) > touchSlop
								|| Math.abs(y - touchY) > touchSlop) {
							touchMode = 2;
							getParent().requestDisallowInterceptTouchEvent(true);
							touchX = x;
							touchY = y;
							return true;
						}
						break;
					}

					case 2: {
						Log.d("SwitchDebug","TOUCH_MODE_DRAGGING");
						final float x = ev.getX();
						final float scrollRange = getThumbScrollRange();
						final float deltaX = x - touchX;
						float thumbPos;
						// Clamps the thumb to the range 0 to scrollRange. For example, position
						// 50, range 60 and delta 20 give 60.
						thumbPos = Math.max(0, Math.min(deltaX + thumbPosition, scrollRange));

						if (thumbPos != thumbPosition) {
							thumbPosition = thumbPos;
							// touchX advances only when the thumb moves, so a finger that goes
							// past an end must come back before the thumb follows again.
							touchX = x;
							invalidate();
						}
						return true;
					}
				}

				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				Log.d("SwitchDebug","MotionEvent.ACTION_UP|ACTION_CANCEL");
				// Only a drag is settled here; a plain tap falls through to super, which toggles
				// as CompoundButton does.
				if (touchMode == 2) {
					touchMode = 0;
					final boolean commitChange;
					//判断开关状态
					commitChange = (ev.getAction() == MotionEvent.ACTION_UP) && isEnabled();
					
					// A synthetic cancel makes super drop its pressed state without performing a
					// click that would toggle the switch again.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();

					if (commitChange) {
						final boolean newState;
						//1s内滑动的像素数与参考值的比较,参考值为系统提供最小滑动速度,快速滑出
						velocityTracker.computeCurrentVelocity(1000);
						final float xvelocity = velocityTracker.getXVelocity();
						//1s内滑动的像素数与参考值的比较,判断开关状态
						if (Math.abs(xvelocity) > minFlingVelocity) {
							newState = xvelocity > 0;
						} else {
							newState = isThumbPastCenter();
						}
						setChecked(newState);
					} else {
						// Cancelled or disabled: re-applying the old state snaps the thumb back.
						setChecked(isChecked());
					}
					return true;
				}
				touchMode = 0;
				velocityTracker.clear();
				break;
			}
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public void setChecked(boolean checked) {
		// Moves the thumb to the matching end at once, with no animation.
		super.setChecked(checked);
		thumbPosition = checked ? getThumbScrollRange() : 0;
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Lets these three drawables schedule work on and invalidate this view.
		return super.verifyDrawable(who) || (who == thumbDrawable)
				|| (who == trackDrawable) || (who == trackInnerDrawable);
	}
}
