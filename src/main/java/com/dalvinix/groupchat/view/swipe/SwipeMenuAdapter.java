/*
 * ListAdapter wrapper that SwipeMenuListView puts around the caller's adapter. getView wraps each
 * content view in a SwipeMenuLayout and reuses that layout when the inner adapter recycles its
 * content view. Every other call, including observer registration, goes straight to the inner
 * adapter.
 */
package com.dalvinix.groupchat.view.swipe;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the caller's adapter: each row view is put into a SwipeMenuLayout with the menu the
 * creator builds. Data changes of the wrapped adapter reach the list directly.
 */
final class SwipeMenuAdapter implements WrapperListAdapter {
    private final ListAdapter adapter;
    private final SwipeMenuListView listView;

    SwipeMenuAdapter(ListAdapter wrapped, SwipeMenuListView list) {
        adapter = wrapped;
        listView = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a SwipeMenuLayout can be recycled here, and the inner adapter gets back its inner
        // content view, not the wrapper, as convertView.
        SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        View content = adapter.getView(position, layout == null ? null : layout.contentView, parent);
        // A new layout is built when none was recycled or when the inner adapter made a fresh
        // view, because contentView is fixed per layout. The creator then fills a new menu; with
        // no creator the menu stays empty.
        if (layout == null || content != layout.contentView) {
            SwipeMenu menu = new SwipeMenu(listView.getContext());
            if (listView.menuCreator != null) {
                listView.menuCreator.create(menu);
            }
            layout = new SwipeMenuLayout(content, menu, listView);
        } else {
            // A recycled row may still be open from its former position, so it snaps shut.
            layout.close();
        }
        // Set every time, because a recycled row moves to a new position and clicks report this
        // value.
        layout.position = position;
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
