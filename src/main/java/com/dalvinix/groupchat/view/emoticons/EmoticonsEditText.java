/*
 * An EditText that, whenever non-empty text is set, scans it for the emoticon names in
 * EmotionCache and covers each match with an ImageSpan of that emoticon's drawable resource. The
 * pattern, an alternation of every quoted name, is rebuilt on each such setText. Any exception
 * during the replacement leaves the text without spans.
 */
package com.dalvinix.groupchat.view.emoticons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dalvinix.groupchat.manager.EmotionCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义EditText，针对表情的处理
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsEditText(Context context) {
		super(context);
	}

	private CharSequence replaceEmoticons(CharSequence text) {
		try {
			// The spans go on a copy, and the original text is returned instead if anything
			// throws.
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			Matcher matcher = emoticonPattern().matcher(text);
			while (matcher.find()) {
				// A match with no icon entry stays plain text. So does one whose resource does not
				// decode to a bitmap.
				if (EmotionCache.getInstance().getEmotionIcons()
						.containsKey(matcher.group())) {

					Integer emoticonId = EmotionCache.getInstance()
							.getEmotionIcons().get(matcher.group());

					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), emoticonId);

					if (bitmap != null) {
						ImageSpan span = new ImageSpan(getContext(), bitmap);
						// With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start of the name
						// joins the image span, but text inserted at its end does not.
						builder.setSpan(span, matcher.start(), matcher.end(),
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}
			}
			return builder;
		} catch (Exception exception) {
		}
		return text;
	}

	private static Pattern emoticonPattern() {
		StringBuilder patternString = new StringBuilder(EmotionCache
				.getInstance().getCount() * 3);

		patternString.append('(');
		// Alternation is tried in list order, so at any position the first listed name that
		// matches wins, even if a longer one would also match.
		for (int i = 0; i < EmotionCache.getInstance().getCount(); i++) {
			patternString.append(Pattern.quote(EmotionCache
					.getInstance().getEmotionNames().get(i)));

			patternString.append('|');
		}

		// The trailing '|' is swapped for ')', so three names give (a|b|c). Pattern.quote keeps
		// regex characters inside the names literal.
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Empty or null text skips the scan and goes straight to EditText.
		if (!TextUtils.isEmpty(text)) {
			super.setText(replaceEmoticons(text), type);
		} else {
			super.setText(text, type);
		}
	}
}
