/*
 * Runs before each draw of the popup's item row. It sets the indicator's left margin from
 * alignMode whenever the row width changes. It then moves the window so that it sits centered
 * above the anchor.
 */
package com.dalvinix.groupchat.view;

import android.view.ViewTreeObserver;

final class PopupPreDrawListener
		implements ViewTreeObserver.OnPreDrawListener {

	final OperatePopup popup;

	PopupPreDrawListener(OperatePopup popup) {
		this.popup = popup;
	}

	@Override
	public final boolean onPreDraw() {
		int containerWidth = popup.itemContainer.getWidth();
		int indicatorWidth = popup.indicateView.getWidth();
		if (popup.lastWidth != containerWidth) {
			popup.lastWidth = containerWidth;
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) popup.indicateView
					.getLayoutParams();
			// This is the largest margin that keeps a 20-pixel gap on the right; a 300-pixel row
			// with a 20-pixel indicator gives 260.
			int maxMargin = popup.lastWidth - indicatorWidth - 20;
			// Place the indicator inside the popup according to alignMode.
			switch (popup.alignMode) {
			case -1:
				break;

			case 0:
				popup.leftOffset = popup.leftOffset + 20;
				break;

			case 2:
				popup.leftOffset = popup.leftOffset + maxMargin;
				break;

			default:
				// In the centered case, the same numbers add 140 to leftOffset, which lies within
				// 20 to 260.
				popup.leftOffset = popup.leftOffset + (popup.lastWidth - indicatorWidth)
						/ 2;
				break;
			}
			params.leftMargin = Math.min(Math.max(popup.leftOffset, 20),
					maxMargin);
		}
		int anchorWidth = popup.anchorView.getWidth();
		int popupWidth = popup.popupView.getWidth();
		int anchorHeight = popup.anchorView.getHeight();
		int popupHeight = popup.popupView.getHeight();
		// Centers the popup on the anchor; an anchor 200 wide and a popup 300 wide give -50.
		int x = (anchorWidth - popupWidth) / 2 + popup.offsetX;
		// A drop-down offset counts from the anchor's bottom, so subtracting both heights lifts
		// the popup to sit above the anchor, and offsetY is then added.
		int y = -anchorHeight - popupHeight + popup.offsetY;
		// Width and height of -1 keep the window's current size.
		popup.popupWindow.update(popup.anchorView, x, y, -1, -1);
		return true;
	}
}
