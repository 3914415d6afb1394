/*
 * Forwards long clicks to the PullListView's listener, shifted down by one when the header is
 * enabled. Long clicks on the header or footer are reported as handled (true) without reaching the
 * listener.
 */
package com.dalvinix.groupchat.view;

import android.view.View;
import android.widget.AdapterView;

final class PullListItemLongClickListener
		implements android.widget.AdapterView.OnItemLongClickListener {

	final PullListView listView;

	PullListItemLongClickListener(PullListView listView) {
		this.listView = listView;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean handled = true;
		if (!(view instanceof PullListFooter)
				&& !(view instanceof PullHeaderView)) {
			handled = listView.itemLongClickListener.onItemLongClick(parent,
					view, position - (listView.mode.isHeaderEnabled() ? 1 : 0), id);
		}
		return handled;
	}
}
