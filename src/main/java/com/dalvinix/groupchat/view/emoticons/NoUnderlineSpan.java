/*
 * Paints the spanned text in the paint's link colour with underlining turned off.
 */
package com.dalvinix.groupchat.view.emoticons;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 实现下划线的移除
 */
public class NoUnderlineSpan extends UnderlineSpan {

	@Override
	public void updateDrawState(TextPaint textPaint) {
		textPaint.setColor(textPaint.linkColor);
		textPaint.setUnderlineText(false);
	}
}
