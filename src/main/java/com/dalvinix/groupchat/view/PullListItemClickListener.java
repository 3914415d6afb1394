package com.dalvinix.groupchat.view;

import android.view.View;
import android.widget.AdapterView;

final class PullListItemClickListener implements AdapterView.OnItemClickListener {

	final PullListView listView;

	PullListItemClickListener(PullListView pulllistview) {
		listView = pulllistview;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view, int i,
			long l) {
		// Taps on the header and footer are dropped. When the header is enabled, positions are
		// shifted so that position 1 becomes adapter item 0.
		if (!(view instanceof PullListFooter)
				&& !(view instanceof PullHeaderView)) {
			i -= listView.mode.isHeaderEnabled() ? 1 : 0;
			listView.itemClickListener.onItemClick(adapterview, view, i, l);
		}
	}
}
