/*
 * Serves a fixed list of ready-made page views to a ViewPager. Each page is attached when
 * instantiated, detached when destroyed, and doubles as its own key.
 */
package com.dalvinix.groupchat.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * viewpager的适配器
 */
public final class MembersPagerAdapter extends PagerAdapter {

	private List<View> pages;

	/**
	 * The list is kept by reference, not copied; after changing it, call notifyDataSetChanged so
	 * the pager sees the new count.
	 */
	public MembersPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same View instance that instantiateItem added, so position must map to the
		// same page both times.
		container.removeView(pages.get(position));
	}

	public int getCount() {
		return pages.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		// The page itself is the key object, so isViewFromObject can compare by identity.
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
