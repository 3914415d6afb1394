/*
 * Consumes every ACTION_MOVE on an emoticon grid, so the grid's own touch handling never sees a
 * drag. It returns false for every other action, so presses and releases still reach it.
 */
package com.dalvinix.groupchat.view.emoticons;

import android.view.MotionEvent;
import android.view.View;

/**
 * 表情输入触摸
 */
final class EmoteInputTouchListener implements View.OnTouchListener {

	final EmoteInputView emoteInputView;

	/**
	 * 构造输入触摸
	 * 
	 * @param inputView
	 *            表情输入
	 */
	EmoteInputTouchListener(EmoteInputView inputView) {
		this.emoteInputView = inputView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		} else {
			return false;
		}
	}
}
