/*
 * ListView that wraps its adapter in SwipeMenuAdapter and reads row swipes in onTouchEvent. On
 * down it notes the touched row and closes any other open menu. The first move past a slop decides
 * between list scrolling (vertical) and a swipe (horizontal). A swipe cancels the list's own
 * handling of the gesture and opens or closes the row's menu by animation rather than following
 * the finger. openView tracks the one open row.
 */
package com.dalvinix.groupchat.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows open a menu (built by the SwipeMenuCreator) when swiped left; a swipe right
 * or a touch on another row closes it. A click on a menu item goes to the OnMenuItemClickListener
 * with the row's adapter position; the menu closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {
    /** Horizontal distance after which a move is a swipe */
    private float touchSlopX;
    /** Vertical distance after which a move scrolls the list */
    private float touchSlopY;
    /**
     * Package-visible so SwipeMenuAdapter can call it for each new row.
     */
    SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private Interpolator closeInterpolator;
    private boolean touchEnabled = true;

    /**
     * Per-gesture state, reset on every ACTION_DOWN.
     */
    private float downX;
    private float downY;
    private boolean decided;
    private boolean swiping;
    private int touchPosition;
    /** Row of the last touch or opened menu */
    private SwipeMenuLayout touchView;
    /**
     * Row whose menu is open or opening; null when none is.
     */
    private SwipeMenuLayout openView;

    /** Click on a menu item; true means handled, so the menu stays as it is */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index, View view);
    }

    /** Start and end of a swipe on the row at this list position */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both slops are the platform's scaled touch slop.
        touchSlopX = touchSlopY = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null clears the list; any other adapter reaches the list only through the wrapper.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        closeInterpolator = interpolator;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Row view of the last touch or opened menu */
    public View getOperatingItemView() {
        return touchView;
    }

    /** Opens the menu of the row at this list position, closing any other open one */
    public void smoothOpenMenu(int position) {
        // Only on-screen rows have a child; for an off-screen position or a header row the view is
        // not a SwipeMenuLayout, and nothing happens.
        View view = getChildAt(position - getFirstVisiblePosition());
        if (view instanceof SwipeMenuLayout) {
            touchView = (SwipeMenuLayout) view;
            if (openView != null && openView != touchView) {
                openView.smoothClose(closeInterpolator);
            }
            openView = touchView;
            openView.smoothOpen();
        }
    }

    /**
     * Called by a row's button; the listener gets the row's adapter position and the button index.
     */
    final void onMenuItemClick(SwipeMenuLayout layout, int index) {
        touchView = layout;
        boolean handled = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(layout.position, layout.menu, index, layout);
        if (!handled) {
            layout.smoothClose(closeInterpolator);
        }
        // Cleared even when the listener kept the menu open.
        openView = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            // Returning false means the list neither scrolls nor clicks for this gesture.
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            decided = false;
            swiping = false;
            // Outside any row, pointToPosition gives INVALID_POSITION, so getChildAt gets a
            // negative index and touchView ends up null.
            touchPosition = pointToPosition((int) downX, (int) downY);
            View view = getChildAt(touchPosition - getFirstVisiblePosition());
            touchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
            if (openView != null && openView != touchView) {
                openView.smoothClose(closeInterpolator);
                openView = null;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (!decided) {
                float dx = ev.getX() - downX;
                // Vertical movement is tested first. With a slop of 16 px, dx -20 and dy 5 opens
                // the menu, while dx -20 and dy 20 leaves the gesture to list scrolling.
                if (Math.abs(ev.getY() - downY) > touchSlopY) {
                    decided = true;
                } else if (Math.abs(dx) > touchSlopX && touchView != null) {
                    decided = true;
                    swiping = true;
                    cancelListTouch(ev);
                    if (dx < 0) {
                        if (swipeListener != null) {
                            swipeListener.onSwipeStart(touchPosition);
                        }
                        smoothOpenMenu(touchPosition);
                    } else if (touchView.isOpen()) {
                        touchView.smoothClose(closeInterpolator);
                        openView = null;
                    }
                }
            }
            if (swiping) {
                // The rest of a swipe's moves are consumed, and the list never sees them.
                return true;
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                if (swipeListener != null) {
                    // Sent at the end of every swipe, left or right.
                    swipeListener.onSwipeEnd(touchPosition);
                }
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    /** The list drops its own press and scroll of this gesture */
    private void cancelListTouch(MotionEvent ev) {
        // Works on a copy, so the caller's event keeps its own action.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
