/*
 * Header row of PullListView whose layout height is the pull distance. setHeaderOffset resizes the
 * row and, for touch drags, picks RESET, PULL_TO_REFRESH or READY_REFRESH from that distance.
 * onStateChanged updates the hint and progress bar for a new state, and for the two TURN_TO states
 * it schedules HeaderScroller on the list. captureOffset stops that scroller when a touch starts
 * and release restarts it afterwards. The hint texts live on the list, so texts set there before
 * the header exists are kept.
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

/**
 * Pull-to-refresh row at the list top. Its visible height is the pull offset; its hint text and
 * progress bar follow the list's RefreshState, and HeaderScroller moves it back to rest. Its steps
 * run on the list, which runs them even while the header is scrolled out of it.
 */
final class PullHeaderView extends LinearLayout {
    final PullListView owner;
    /** Offset at which a release starts a refresh, and the height kept while refreshing */
    final int targetOffset;
    /** Visible height of the header now */
    int currentOffset;
    final Runnable scrollRunnable;

    private TextView hintText;
    private ProgressBar progressBar;

    PullHeaderView(PullListView pulllistview, Context context) {
        super(context);
        owner = pulllistview;
        setGravity(android.view.Gravity.BOTTOM);
        LayoutInflater.from(context).inflate(R.layout.pull_header_layout, this);
        hintText = (TextView) findViewById(R.id.header_hint_text);
        progressBar = (ProgressBar) findViewById(R.id.header_progressbar);
        // This is 60 dp in pixels: at density 2 it is 120, so a pull of 120 px or more is ready to
        // refresh.
        targetOffset = (int) (60F * context.getResources().getDisplayMetrics().density);
        // One instance lasts for the header's life, so removeCallbacks can always find a pending
        // scroll by reference.
        scrollRunnable = new HeaderScroller(this);
        // Texts the caller set earlier win over the defaults.
        if (owner.pullDownText == null)
            owner.pullDownText = "下拉刷新";
        if (owner.releaseText == null)
            owner.releaseText = "松开刷新";
        if (owner.refreshingText == null)
            owner.refreshingText = "正在刷新...";
        hintText.setText(owner.pullDownText);
    }

    /**
     * Sets the visible height. A drag (byTouch) also moves the list between RESET, PULL_TO_REFRESH
     * and READY_REFRESH; other states are left alone.
     */
    static void setHeaderOffset(PullHeaderView header, int offset, boolean byTouch) {
        // A drag above the start gives a negative offset, which is held at 0.
        if (offset < 0)
            offset = 0;
        header.currentOffset = offset;
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) header.getLayoutParams();
        // The row has no layout params before the list first adds it; -1 is MATCH_PARENT width.
        if (params == null)
            params = new AbsListView.LayoutParams(-1, 0);
        // A list row of height 0 is measured as wrap content, so 1 px stands for hidden.
        params.height = Math.max(offset, 1);
        header.setLayoutParams(params);
        RefreshState state = header.owner.state;
        if (byTouch && (state == RefreshState.RESET || state == RefreshState.PULL_TO_REFRESH
                || state == RefreshState.READY_REFRESH)) {
            // With targetOffset 120, offset 130 gives READY_REFRESH, 50 gives PULL_TO_REFRESH and
            // 0 gives RESET. A drag while refreshing or scrolling back changes no state.
            if (offset >= header.targetOffset)
                header.owner.setState(RefreshState.READY_REFRESH);
            else if (offset > 0)
                header.owner.setState(RefreshState.PULL_TO_REFRESH);
            else
                header.owner.setState(RefreshState.RESET);
        }
    }

    /** Shows the new state; the two TURN_TO states start scrolling to their target. */
    static void onStateChanged(PullHeaderView header, RefreshState oldState, RefreshState newState) {
        switch (newState) {
        case PULL_TO_REFRESH:
            header.progressBar.setVisibility(View.GONE);
            header.hintText.setText(header.owner.pullDownText);
            break;
        // READY_REFRESH only swaps the text; the progress bar keeps the visibility the previous
        // state gave it.
        case READY_REFRESH:
            header.hintText.setText(header.owner.releaseText);
            break;
        case TURN_TO_REFRESH:
        case REFRESHING:
            header.progressBar.setVisibility(View.VISIBLE);
            header.hintText.setText(header.owner.refreshingText);
            break;
        default:
            header.progressBar.setVisibility(View.GONE);
            header.hintText.setText(header.owner.pullDownText);
            break;
        }
        if (newState == RefreshState.TURN_TO_REFRESH || newState == RefreshState.TURN_TO_RESET) {
            // Removing first keeps at most one scroller queued, even when states change in quick
            // succession.
            header.owner.removeCallbacks(header.scrollRunnable);
            header.owner.post(header.scrollRunnable);
        }
    }

    /** A new touch takes the header where it is: any scrolling stops. */
    static void captureOffset(PullHeaderView header) {
        header.owner.removeCallbacks(header.scrollRunnable);
    }

    /** The finger left the header outside a pull: it scrolls back to its rest height. */
    final void release() {
        // A header already at 0 and not refreshing has nothing to move back.
        if (currentOffset != 0 || owner.state == RefreshState.REFRESHING) {
            owner.removeCallbacks(scrollRunnable);
            owner.post(scrollRunnable);
        }
    }
}
