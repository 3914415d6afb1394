/*
 * Caches a category row's button so recycled rows skip findViewById.
 */
package com.dalvinix.groupchat.adapter;

import android.widget.Button;

final class CategoryViewHolder {
	Button nameButton;

	final DoubanCategoryAdapter adapter;

	CategoryViewHolder(DoubanCategoryAdapter adapter) {
		this.adapter = adapter;
	}
}
