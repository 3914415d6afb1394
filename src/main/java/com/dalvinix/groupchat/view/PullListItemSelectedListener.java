/*
 * Forwards selection changes to the PullListView's listener, shifted down by one when the header
 * is enabled. Selections that land on the header or footer are dropped, while a nothing-selected
 * event is passed straight through.
 */
package com.dalvinix.groupchat.view;

import android.view.View;
import android.widget.AdapterView;

final class PullListItemSelectedListener implements
		AdapterView.OnItemSelectedListener {

	final PullListView listView;

	PullListItemSelectedListener(PullListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {

		if (!(view instanceof PullListFooter)
				&& !(view instanceof PullHeaderView)) {
			position -= listView.mode.isHeaderEnabled() ? 1 : 0;
			listView.itemSelectedListener.onItemSelected(parent, view, position, id);
		}

	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		listView.itemSelectedListener.onNothingSelected(parent);
	}
}
