/*
 * Caches an emote cell's image view, stored as the cell's view tag.
 */
package com.dalvinix.groupchat.adapter;

import android.widget.ImageView;

final class EmoteViewHolder {
	final EmoteGridAdapter adapter;

	ImageView imageView;

	EmoteViewHolder(EmoteGridAdapter emoteGridAdapter) {
		this.adapter = emoteGridAdapter;
	}

}
