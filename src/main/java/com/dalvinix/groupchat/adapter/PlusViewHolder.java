/*
 * Caches one grid cell's icon and label views; the adapter stores it as the cell's tag.
 */
package com.dalvinix.groupchat.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class PlusViewHolder {
	
	final PlusAdapter adapter;

	PlusViewHolder(PlusAdapter adapter) {
		this.adapter = adapter;
	}

	ImageView icon;
	TextView label;
}
