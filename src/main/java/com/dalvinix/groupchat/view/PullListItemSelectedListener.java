package com.dalvinix.groupchat.view;

import android.view.View;
import android.widget.AdapterView;

final class PullListItemSelectedListener implements
		AdapterView.OnItemSelectedListener {

	final PullListView listView;

	PullListItemSelectedListener(PullListView pulllistview) {
		listView = pulllistview;
	}

	@Override
	public final void onItemSelected(AdapterView<?> adapterview, View view,
			int i, long l) {

		// The header and footer never reach the client listener. Positions drop by one when the
		// header is enabled.
		if (!(view instanceof PullListFooter)
				&& !(view instanceof PullHeaderView)) {
			i -= listView.mode.isHeaderEnabled() ? 1 : 0;
			listView.itemSelectedListener.onItemSelected(adapterview, view, i, l);
		}

	}

	@Override
	public final void onNothingSelected(AdapterView<?> adapterview) {
		// This is forwarded unconditionally, so itemSelectedListener must be non-null.
		listView.itemSelectedListener.onNothingSelected(adapterview);
	}
}
