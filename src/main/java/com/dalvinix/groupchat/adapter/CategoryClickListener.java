/*
 * Handles a tap on one category button: tints it, posts the tapped position on the default
 * EventBus, then has the adapter mark that category selected.
 */
package com.dalvinix.groupchat.adapter;

import android.view.View;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.model.LabeledCount;

import de.greenrobot.event.EventBus;

/**
 * 点击状态监听
 * 
 * 
 */
final class CategoryClickListener implements View.OnClickListener {
	final DoubanCategoryAdapter adapter;

	private final int position;

	CategoryClickListener(DoubanCategoryAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		v.setBackgroundColor(v.getResources().getColor(R.color.color_11));
		LabeledCount lc = new LabeledCount(
				"android.intent.action.DOUBAN_CATEGORY_CHANGE_ACTION");
		// Subscribers read the tapped position from the count.
		lc.setCount(position);
		EventBus.getDefault().post(lc);
		// 通知点击改变样式
		adapter.selectCategory(position);
	}
}
