/*
 * Keeps EmoteInputView.currentPage equal to the page selected in the emoticon pager. The view's
 * click handler needs that page to turn a grid position into an emoticon index. Scroll callbacks
 * are ignored.
 */
package com.dalvinix.groupchat.view.emoticons;

import android.support.v4.view.ViewPager;

/**
 * 表情切换监听器
 */
final class EmoteInputPageListener implements ViewPager.OnPageChangeListener {

	final EmoteInputView emoteInputView;

	/**
	 * 构造
	 * 
	 * @param inputView
	 *            表情
	 */
	EmoteInputPageListener(EmoteInputView inputView) {
		this.emoteInputView = inputView;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public final void onPageSelected(int position) {
		emoteInputView.currentPage = position;
	}
}
