package com.dalvinix.groupchat.view;

import android.view.View;
import android.widget.AdapterView;

final class PullListItemLongClickListener
		implements android.widget.AdapterView.OnItemLongClickListener {

	final PullListView listView;

	PullListItemLongClickListener(PullListView pulllistview) {
		listView = pulllistview;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> adapterview, View view,
			int i, long l) {
		// Long presses on the header or footer report handled, so they are consumed without
		// reaching the client listener.
		boolean handled = true;
		if (!(view instanceof PullListFooter)
				&& !(view instanceof PullHeaderView)) {
			android.widget.AdapterView.OnItemLongClickListener onitemlongclicklistener = listView.itemLongClickListener;
			// The header occupies position 0 only when it is enabled. itemLongClickListener must
			// be set.
			int j = listView.mode.isHeaderEnabled() ? 1 : 0;
			int k = i - j;
			handled = onitemlongclicklistener.onItemLongClick(adapterview,
					view, k, l);
		}
		return handled;
	}
}
