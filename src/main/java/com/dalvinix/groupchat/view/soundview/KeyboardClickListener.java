/*
 * Tap handler on the keyboard icon. setKeyboardMode(false) hides that icon, shows the voice icon
 * and fades the edit button in.
 */
package com.dalvinix.groupchat.view.soundview;

import android.view.View;

/**
 * keyboard模式的点击事件
 * 
 */
final class KeyboardClickListener implements View.OnClickListener {
	final SoundRecordLayout layout;

	KeyboardClickListener(SoundRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View view) {
		layout.setKeyboardMode(false);
	}
}
