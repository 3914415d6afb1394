/*
 * One-shot layout listener: on the PullListView's first global layout it unhooks itself and posts
 * a PullListHostRunnable to the list.
 */
package com.dalvinix.groupchat.view;

import android.view.ViewTreeObserver;

/**
 * Waits for the list's first layout, then starts a refresh on it once.
 */
final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PullListView listView;

    LayoutChangeListener(PullListView pulllistview) {
        listView = pulllistview;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onGlobalLayout() {
        // Later layouts fire this callback too, so removing it here keeps it to one run.
        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        listView.post(new PullListHostRunnable(this));
    }
}
