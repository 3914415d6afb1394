/*
 * Tap handler on the voice icon. setKeyboardMode(true) hides that icon, shows the keyboard icon
 * and fades the record button back in.
 */
package com.dalvinix.groupchat.view.soundview;

import android.view.View;

/**
 * voice模式的点击事件
 */
final class VoiceClickListener implements View.OnClickListener {
	final SoundRecordLayout layout;

	VoiceClickListener(SoundRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View view) {
		layout.setKeyboardMode(true);
	}
}
