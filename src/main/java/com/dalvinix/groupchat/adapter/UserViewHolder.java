/*
 * Caches a user cell's avatar, state badge, shadow and name views, stored as the cell's view tag.
 */
package com.dalvinix.groupchat.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinix.groupchat.view.avatar.UserHeadView;

final class UserViewHolder {
	final UserGridAdapter adapter;

	UserHeadView avatarView;
	ImageView stateView;
	ImageView shadowView;
	TextView nameView;

	UserViewHolder(UserGridAdapter adapter) {
		this.adapter = adapter;
	}
}
