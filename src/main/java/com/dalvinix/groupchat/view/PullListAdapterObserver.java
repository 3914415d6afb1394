/*
 * Watches the PullListView's adapter and asks the list to sync its footer after every data change;
 * invalidation only runs the base behaviour.
 */
package com.dalvinix.groupchat.view;

import android.database.DataSetObserver;

final class PullListAdapterObserver extends DataSetObserver {

	final PullListView listView;

	PullListAdapterObserver(PullListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		listView.syncFooter();
	}

	@Override
	public final void onInvalidated() {
		super.onInvalidated();
	}
}
