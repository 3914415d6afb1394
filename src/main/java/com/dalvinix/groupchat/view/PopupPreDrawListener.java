package com.dalvinix.groupchat.view;

import android.view.View;
import android.view.ViewTreeObserver;

final class PopupPreDrawListener
		implements ViewTreeObserver.OnPreDrawListener {

	final OperatePopup popup;

	PopupPreDrawListener(OperatePopup operatepopup) {
		popup = operatepopup;
	}

	@Override
	public final boolean onPreDraw() {
		int containerWidth = popup.itemContainer.getWidth();
		int indicatorWidth = popup.indicateView.getWidth();
		// The indicator margin is recomputed only when the container width changes.
		if (popup.lastWidth != containerWidth) {
			popup.lastWidth = containerWidth;
			android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams) popup.indicateView
					.getLayoutParams();
			// This keeps the indicator at least 20 px from each edge. For example, width 200 and
			// indicator 20 give a maximum margin of 160.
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
				popup.leftOffset = popup.leftOffset + (popup.lastWidth - indicatorWidth)
						/ 2;
				break;
			}
			layoutparams.leftMargin = Math.min(Math.max(popup.leftOffset, 20),
					maxMargin);
		}
		int anchorWidth = popup.anchorView.getWidth();
		int popupWidth = popup.popupView.getWidth();
		int anchorHeight = popup.anchorView.getHeight();
		int popupHeight = popup.popupView.getHeight();
		android.widget.PopupWindow popupwindow = popup.popupWindow;
		View view = popup.anchorView;
		int x = (anchorWidth - popupWidth) / 2 + popup.offsetX;
		// -1 keeps the popup's current width and height.
		byte width = -1;
		byte height = -1;
		// This puts the popup above the anchor. For example, anchor height 40, popup height 60 and
		// offsetY 0 give y = -100.
		int y = -anchorHeight - popupHeight + popup.offsetY;
		popupwindow.update(view, x, y, width, height);
		// Returning true lets the draw continue.
		return true;
	}
}
