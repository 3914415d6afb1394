/*
 * Row wrapper used by SwipeMenuAdapter: a FrameLayout with a horizontal strip of menu buttons
 * under the row's content view. Both move only through translationX, set by setOffset, which
 * animateTo drives with a ValueAnimator. Button clicks go back to SwipeMenuListView with the
 * button's index.
 */
package com.dalvinix.groupchat.view.swipe;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A list row: the adapter's view on top of its menu. Opening moves the content left by the menu
 * width and the menu in from the right edge.
 */
final class SwipeMenuLayout extends FrameLayout implements View.OnClickListener {
    final View contentView;
    final SwipeMenu menu;
    final SwipeMenuListView listView;
    /** Adapter position this row shows */
    int position;
    private final LinearLayout menuView;
    private final int menuWidth;
    /**
     * Current shift in pixels, from 0 (closed) to menuWidth (fully open).
     */
    private int offset;
    private ValueAnimator animator;

    SwipeMenuLayout(View content, SwipeMenu swipeMenu, SwipeMenuListView list) {
        super(content.getContext());
        contentView = content;
        menu = swipeMenu;
        listView = list;
        menuView = new LinearLayout(getContext());
        List<SwipeMenuItem> items = menu.getMenuItems();
        int width = 0;
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextSize(item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            button.setBackgroundDrawable(item.getBackground());
            // The tag holds the item's index, which onClick reads back.
            button.setTag(i);
            button.setOnClickListener(this);
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            width += item.getWidth();
        }
        menuWidth = width;
        // The menu is added first, so the content, added later, is drawn over it.
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The row starts closed, with the strip sitting just past the right edge.
        setOffset(0);
    }

    @Override
    public void onClick(View view) {
        listView.onMenuItemClick(this, (Integer) view.getTag());
    }

    boolean isOpen() {
        return offset > 0;
    }

    /** Moves the content left by dx pixels, 0 being closed */
    void setOffset(int dx) {
        offset = dx;
        // Example with items of 90 and 120 px: menuWidth is 210, so dx 210 puts the content at
        // -210 and the menu at 0, and dx 105 shows half the menu.
        contentView.setTranslationX(-dx);
        menuView.setTranslationX(menuWidth - dx);
    }

    void smoothOpen() {
        animateTo(menuWidth, null);
    }

    void smoothClose(Interpolator interpolator) {
        animateTo(0, interpolator);
    }

    /** Closes at once, for a recycled row */
    void close() {
        if (animator != null) {
            // Without the cancel, a running animation would keep writing offsets after the snap.
            animator.cancel();
        }
        setOffset(0);
    }

    private void animateTo(int target, Interpolator interpolator) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current offset, so a reversal mid-way begins where the row is; it takes
        // 300 ms every time, whatever the distance.
        animator = ValueAnimator.ofInt(offset, target).setDuration(300);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
