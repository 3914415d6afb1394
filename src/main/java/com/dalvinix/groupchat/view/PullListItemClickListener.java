/*
 * Forwards item clicks to the PullListView's listener and skips the header and footer rows. When
 * the header is enabled it subtracts one from the position, so position 0 is the first data item.
 */
package com.dalvinix.groupchat.view;

import android.view.View;
import android.widget.AdapterView;

final class PullListItemClickListener implements AdapterView.OnItemClickListener {

	final PullListView listView;

	PullListItemClickListener(PullListView listView) {
		this.listView = listView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!(view instanceof PullListFooter)
				&& !(view instanceof PullHeaderView)) {
			position -= listView.mode.isHeaderEnabled() ? 1 : 0;
			listView.itemClickListener.onItemClick(parent, view, position, id);
		}
	}
}
