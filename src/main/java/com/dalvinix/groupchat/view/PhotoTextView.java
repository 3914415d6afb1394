/*
 * Text view that draws the part before the first slash larger, so "3/10" shows the "3" bigger than
 * the "/10". Text with no slash is set unchanged.
 */
package com.dalvinix.groupchat.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class PhotoTextView extends TextView {

	public PhotoTextView(Context context) {
		super(context);
	}
	
	public PhotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PhotoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!TextUtils.isEmpty(text) && text.toString().contains("/")) {
			String array[] = text.toString().split("/");
			SpannableString ss = new SpannableString(text);
			// AbsoluteSizeSpan is in pixels here, so the span covers only array[0] at
			// getTextSize() plus 25 px. For example, 30 px text gives a 55 px prefix.
			ss.setSpan(new AbsoluteSizeSpan((int) (getTextSize() + 25)), 0, array[0].length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			super.setText(ss, type);
		} else {
			super.setText(text, type);
		}
	}
}
