package com.dalvinix.groupchat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvinix.groupchat.StyleableAttrs;

/**
 * View for pulling down/up data refresh. To monitor refresh event, you can use method
 * {@link #setOnPullDownListener(OnPullDownListener)} and {@link #setOnBottomClickListener(OnBottomClickListener)}.
 * <li>Use {@link #onLoadComplete()} to finish refresh state.</li>
 * <li>Use {@link #setHasMore(boolean)} to hide or display load-more button.</li>
 * <li>Touch event may be disabled to block user operation.</li>
 */
@SuppressWarnings("rawtypes")
public class PullListView extends ListView {
    /** Log tag */
    @SuppressWarnings("unused")
    private static final String TAG = PullListView.class.getSimpleName();

    /*****************************************************************
     * UI states
     ******************************************************************/
    /** Item count at which all data is regarded as loaded */
    private int itemCount;
    /** Listener to monitor bottom button click */
    private OnBottomClickListener bottomClickListener;
    /** Listener to monitor pull down event */
    private OnPullDownListener pullDownListener;
    /** Enable or disable touch events of this view */
    private boolean touchEnabled = true;
    /** Enable pull down operation */
    boolean pullDownEnabled = true;
    /** Pull style: header, footer or both */
    PullMode mode = PullMode.NORMAL;
    /** Current state of pull to refresh/load */
    RefreshState state = RefreshState.RESET;
    /** Observer to watch data set changes */
    private DataSetObserver dataObserver = new PullListAdapterObserver(this);
    /** Listener to watch global layout changes */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutChangeListener(this);
    /** Context of this view */
    Context context;
    /** True if show header */
    boolean showHeader;
    /** True if more data available for loading */
    boolean hasMore;
    /** True once a refresh or load has been triggered */
    private boolean loadTriggered;
    /** Listener to monitor item clicks */
    OnItemClickListener itemClickListener;
    /** Listener given for item selection */
    OnItemSelectedListener itemSelectedListener;
    /** Listener given for item long clicks */
    OnItemLongClickListener itemLongClickListener;
    /** Empty view */
    View emptyView;

    /*
     * Pull up/down operation variables
     */
    /** Y position of touch down */
    private float downY;
    /** Y position of the last touch event */
    private float lastY;
    /** True if observer registered */
    private boolean observerRegistered;
    /** True if a pull down gesture is in progress */
    boolean pulling;

    /*
     * Header and footer data
     */
    /** Header view object */
    private PullHeaderView header;
    /** Footer view object */
    private PullListFooter footer;
    /** Header offset captured at touch down */
    private int initialHeaderHeight;

    /*
     * header and footer text values
     */
    String pullDownText;
    String releaseText;
    String refreshingText;
    String loadMoreText;
    String loadingText;
    String finishedText;

    /**
     * Constructor
     */
    public PullListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     */
    public PullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        // Attribute index 0 of pullListView sets showHeader, which defaults to true when absent.
        TypedArray arr = context.obtainStyledAttributes(attrs, StyleableAttrs.pullListView);
        showHeader = arr.getBoolean(0, true);
        arr.recycle();
    }

    /**
     * Switch to a new state.
     * 
     * @param newState
     *            the new state.
     */
    final void setState(final RefreshState newState) {
        // Setting the current state again does nothing, so each listener fires once per entry into
        // a state.
        if (newState != state) {
            final RefreshState oldState = state;
            state = newState;
            // Footer and header are updated before listeners run, so a listener sees the new UI.
            // Each update is guarded because the view exists only if its mode enabled it.
            if (mode.isFooterEnabled()) {
                PullListFooter.applyState(footer, state);
            }
            if (mode.isHeaderEnabled()) {
                PullHeaderView.onStateChanged(header, oldState, state);
            }

            // REFRESHING reports a pull down and LOADING reports a bottom click. Both are reached
            // only through setState.
            if (state == RefreshState.REFRESHING && pullDownListener != null) {
                pullDownListener.onRefresh();
            }
            if (state == RefreshState.LOADING && bottomClickListener != null) {
                bottomClickListener.onBottomClick(mode);
            }

            if (!loadTriggered
                    && (state == RefreshState.LOADING || state == RefreshState.REFRESHING)) {
                loadTriggered = true;
            }

            updateFooterVisibility();
        }
    }

    /**
     * Check if the list is scrolled to its top with the header enabled.
     */
    private boolean isHeaderAtTop() {
        // Counts as the top only when the first child's top is exactly 0. With no children it is
        // false.
        return mode.isHeaderEnabled() && getFirstVisiblePosition() == 0
                && getChildAt(0) != null && getChildAt(0).getTop() == 0;
    }

    /**
     * Update visibility of empty view.
     */
    void updateFooterVisibility() {
        // The empty view shows only in RESET when the adapter count equals itemCount. Other states
        // leave it unchanged.
        if (state == RefreshState.RESET) {
            final boolean allLoaded = isAllLoaded();
            if (emptyView != null) {
                emptyView.setVisibility(allLoaded ? VISIBLE : GONE);
            }
        }
        else if (state == RefreshState.PULL_TO_REFRESH || state == RefreshState.REFRESHING) {
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }
        }
    }

    /** Update footer visibility */
    final void syncFooter() {
    	updateFooterVisibility();
        // Change footer state
        if (state == RefreshState.RESET) {
            final boolean allLoaded = isAllLoaded();
            if (mode.isFooterEnabled()) {
                // In RESET the footer shows only when not all data is loaded and hasMore is true.
                footer.setFooterShown(!allLoaded ? hasMore : false);
            }
        }
        else if (state == RefreshState.PULL_TO_REFRESH || state == RefreshState.REFRESHING) {
            if (mode.isFooterEnabled()) {
                footer.setFooterShown(false);
            }
        }
    }

    /*****************************************************************
     * Helper methods
     ******************************************************************/
    /** Check if loaded data equals to total */
    final boolean isAllLoaded() {
        // No adapter counts as all loaded. A wrapped adapter is unwrapped so that header and
        // footer rows are not counted.
        boolean allLoaded = true;
        if (getAdapter() != null) {
            if (getAdapter() instanceof HeaderViewListAdapter) {
                final HeaderViewListAdapter hAdapter = (HeaderViewListAdapter) getAdapter();
                allLoaded = (hAdapter.getWrappedAdapter().getCount()) == itemCount;
            }
            else {
                allLoaded = (getAdapter().getCount()) == itemCount;
            }
        }
        return allLoaded;
    }

    /*****************************************************************
     * Public APIs
     ******************************************************************/
    /*
     * Public methods
     */
    /** Call this method if data loading finished. */
    public final void onLoadComplete() {
        if (state == RefreshState.REFRESHING) {
            // With a header, TURN_TO_RESET lets it scroll back, and the scroller sets RESET when
            // it reaches 0. Calls in other states are ignored.
            setState(mode.isHeaderEnabled() ? RefreshState.TURN_TO_RESET : RefreshState.RESET);
            pulling = false;
        }
        else if (state == RefreshState.LOADING) {
            setState(RefreshState.RESET);
        }
    }

    /** Listener of the bottom (load more) button; it gets the list's pull mode. */
    public interface OnBottomClickListener {
        void onBottomClick(PullMode mode);
    }

    /** Listener of the pull down (refresh) gesture. */
    public interface OnPullDownListener {
        void onRefresh();
    }

    /** Set on click listener for bottom button click */
    public final void setOnBottomClickListener(OnBottomClickListener listener) {
        bottomClickListener = listener;
    }

    /** Set pull down listener. */
    public final void setOnPullDownListener(OnPullDownListener listener) {
        pullDownListener = listener;
    }

    /**
     * Set pull style.
     * 
     * @param mode
     *            pull style
     */
    public final void setMode(final PullMode mode) {
        // Header and footer are created once and kept. A later mode without them leaves the views
        // in the list, but setState no longer updates them.
        if (this.mode != mode) {
            this.mode = mode;
            if (this.mode.isHeaderEnabled() && header == null) {
                header = new PullHeaderView(this, context);
                // On older platforms header and footer views must be added before setAdapter, so
                // call setMode first.
                super.addHeaderView(header, null, true);
                PullHeaderView.setHeaderOffset(header, 0, false);
                setHeaderDividersEnabled(false);
            }
            if (this.mode.isFooterEnabled() && footer == null) {
                footer = new PullListFooter(this, context);
                super.addFooterView(footer, null, true);
                footer.setFooterShown(false);
                setFooterDividersEnabled(false);
            }
        }
    }

    /**
     * Set touch enabled/disabled.
     * 
     * @param enable
     *            True for enabled.
     */
    public final void setTouchEnabled(final boolean enable) {
        touchEnabled = enable;
    }

    /** True if touch events reach the list. */
    public final boolean isTouchEnabled() {
        return touchEnabled;
    }

    /** The list has slid into view (true) and takes touches, or out of view and takes none. */
    public final void onTranslateFinished(final boolean shown) {
        setTouchEnabled(shown);
    }

    /** A request for the first page has started: the empty hint gives way to the loading list. */
    public final void onRequestStart() {
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
    }

    /** The request for the first page failed: the refresh ends. */
    public final void onRequestError() {
        onLoadComplete();
    }

    /** Loading a further page failed: the load ends, so the bottom button can be clicked again. */
    public final void onLoadError() {
        onLoadComplete();
    }

    /**
     * Start refreshing programmatically. Refreshing UI will be changed.
     */
    public final void startRefresh() {
        // With a header, REFRESHING and the pull down callback follow only after the header
        // reaches its target offset.
        setState(mode.isHeaderEnabled() ? RefreshState.TURN_TO_REFRESH : RefreshState.REFRESHING);
        pulling = false;
    }

    /**
     * Set whether more data is available for loading, then finish loading.
     * 
     * @param more
     *            True means more available.
     */
    public final void setHasMore(final boolean more) {
        // The footer is resynced only in RESET. Every call also ends a pending refresh or load.
        if (hasMore != more) {
            hasMore = more;
            if (state == RefreshState.RESET) {
                syncFooter();
            }
        }
        this.onLoadComplete();
    }

    /**
     * Updating methods
     */
    /** Delay refresh for 0.2 second */
    public final void delayedRefresh() {
        postDelayed(new PullListRefreshRunnable(this), 200);
    }

    /**
     * Scroll to top of list view.
     */
    public final void scrollToTop() {
        // When far down, jump to position 5 first so the smooth scroll is short. From 50 it jumps
        // to 5, then animates to 0.
        if (getFirstVisiblePosition() > 10) {
            setSelection(5);
        }
        smoothScrollToPosition(0);
    }

    /*****************************************************************
     * Android overridden methods
     ******************************************************************/
    /** Monitor data set changes */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag prevents a second registration when setAdapter already registered the observer,
        // since a duplicate registration throws.
        if (getAdapter() != null && !observerRegistered) {
            getAdapter().registerDataSetObserver(dataObserver);
            observerRegistered = true;
        }
    }

    /** Remove observer */
    @Override
    protected void onDetachedFromWindow() {
        if (getAdapter() != null && observerRegistered) {
            getAdapter().unregisterDataSetObserver(dataObserver);
            observerRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    /** Invoke super method only if touch is enabled */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // When disabled, false is returned without calling super, so the list neither scrolls nor
        // clicks.
        if (touchEnabled) {
            float deltaY;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = lastY = ev.getY();
                    // A pull can start only at the top and never while loading.
                    pulling = state != RefreshState.LOADING && isHeaderAtTop();
                    if (mode.isHeaderEnabled()) {
                    	// Start from the header's current offset, so a drag during refresh
                    	// continues from the visible height.
                    	PullHeaderView.captureOffset(header);
                        initialHeaderHeight = header.currentOffset;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!isHeaderAtTop()) {
                        pulling = false;
                    }
                    else if (pulling) {
                        deltaY = ev.getY() - lastY;
                        // The header follows only past the touch slop, at half the finger
                        // distance. Dragging 100 px from offset 0 gives 50.
                        if (Math.abs(downY - ev.getY()) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                            PullHeaderView.setHeaderOffset(header, initialHeaderHeight + (int) (ev.getY() - downY) / 2, true);
                            if (deltaY > 0) {
                                // A downward move is turned into a cancel before super sees it, so
                                // the list does not scroll or press while the header stretches.
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                            }
                        }
                    }
                    lastY = ev.getY();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release, a far-enough pull refreshes, a short pull resets, and otherwise
                    // the header is released.
                    if (state == RefreshState.READY_REFRESH) {
                        setState(RefreshState.TURN_TO_REFRESH);
                    }
                    else if (state == RefreshState.PULL_TO_REFRESH) {
                        setState(RefreshState.TURN_TO_RESET);
                    }
                    else if (mode.isHeaderEnabled()) {
                        header.release();
                    }
                    pulling = false;
                    break;
            }

            ret = super.onTouchEvent(ev);
        }

        return ret;
    }

    /** Remove this view's observer on changed adapter */
    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // Moves the observer from the old adapter to the new one. The footer is synced after
        // super, so it counts the new adapter.
        if (getAdapter() != null && observerRegistered) {
            getAdapter().unregisterDataSetObserver(dataObserver);
            observerRegistered = false;
        }
        super.setAdapter(newAdapter);
        syncFooter();
        if (newAdapter != null && !observerRegistered) {
            newAdapter.registerDataSetObserver(dataObserver);
            observerRegistered = true;
        }
    }

    /**
     * Wrap the given listener with a custom one.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Null passes straight through. Otherwise the listener is stored and a wrapper is
        // registered in its place.
        if (listener == null) {
            super.setOnItemClickListener(listener);
        }
        else {
            itemClickListener = listener;
            super.setOnItemClickListener(new PullListItemClickListener(this));
        }
    }

    /**
     * Set OnItemLongClickListener
     */
    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        if (listener == null) {
            super.setOnItemLongClickListener(listener);
        }
        else {
            itemLongClickListener = listener;
            super.setOnItemLongClickListener(new PullListItemLongClickListener(this));
        }
    }

    /**
     * Set OnItemSelectedListener
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        if (listener == null) {
            super.setOnItemSelectedListener(listener);
        }
        else {
            itemSelectedListener = listener;
            super.setOnItemSelectedListener(new PullListItemSelectedListener(this));
        }
    }
}
