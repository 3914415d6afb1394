/*
 * Gives ViewPager pages a parallax effect by shifting one picture inside each page against the
 * page's scroll, by a fraction of its width set by translationFactor.
 */
package com.dalvinix.groupchat.view;

import android.view.View;

import com.dalvinix.groupchat.R;

public final class GuidancePageTransformer
		implements android.support.v4.view.ViewPager.PageTransformer {

	private int guidanceOffset = 0;
	private float translationFactor = 0.2F;
	private int pageViewId = R.id.guidance_picture;

	public final void useFullTranslation() {
		translationFactor = 0.5F;
	}

	@Override
	public final void transformPage(View view, float pagePosition) {
		View pageView = view.findViewById(pageViewId);
		if (pageView != null && pagePosition > -1F && pagePosition < 1F) {
			// At position 0.5 with factor 0.2, a 100-pixel picture moves by -10 pixels; pages at
			// or beyond ±1 are off-screen and are left untouched.
			pageView.setTranslationX(-pageView.getWidth() * pagePosition
					* translationFactor);
		}
	}

}
