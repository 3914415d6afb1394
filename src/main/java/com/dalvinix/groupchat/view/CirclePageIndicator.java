/*
 * Registers itself as the ViewPager's page listener in setViewPager, tracks the selected page in
 * onPageSelected, and draws one circle per adapter item, evenly spaced and centred across the
 * width. Because it takes the pager's single listener slot, other code gets page events only
 * through setOnPageChangeListener, which receives all three callbacks. Colours and radius come
 * from styled attributes at construction, and the current page is kept across state saving through
 * SavedState.
 */
package com.dalvinix.groupchat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dalvinix.groupchat.StyleableAttrs;

/**
 * One dot per page of a ViewPager, the current page's dot filled. Page changes are passed on to
 * the listener given by setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // circlePageIndicator: 4 fillColor, 5 pageColor, 6 radius
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.circlePageIndicator);
        fillPaint.setColor(a.getColor(4, 0xFF888888));
        pagePaint.setColor(a.getColor(5, 0xFFDDDDDD));
        // The default radius is 3dp in pixels, for example 9 pixels at density 3.
        radius = a.getDimension(6, 3 * context.getResources().getDisplayMetrics().density);
        a.recycle();
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        // This replaces any listener already on the pager, so other listeners must go through
        // setOnPageChangeListener.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageListener) {
        listener = pageListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is attached.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float step = radius * 3;
        // Dots are 3 radii apart and centred: 4 dots of radius 6 in a 300-pixel width give step 18
        // and x = (300 - 54) / 2 = 123, then 141, 159 and 177. A count of 0 draws nothing.
        float x = (getWidth() - step * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, y, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the diameter plus vertical padding plus 1 before the int cast truncates:
        // radius 4.5 with no padding gives 10. The width takes what the parent's spec allows.
        int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection moves the filled dot; scroll events are passed on but do not redraw.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.currentPage = currentPage;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the one built by onSaveInstanceState; any other Parcelable fails the
        // cast.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        requestLayout();
    }

    /** Keeps the current page over a configuration change */
    static class SavedState extends BaseSavedState {
        /**
         * Android finds this public static CREATOR field when it unparcels the state.
         */
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();
        int currentPage;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            // Read after the super state, in the same order writeToParcel writes them; the two
            // must stay in step.
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }
    }
}
