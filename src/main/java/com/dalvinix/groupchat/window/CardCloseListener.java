/*
 * Finishes closing a CardPopupWindow once its hide animation ends. Each card is halted if started
 * and resumed if stopped, then the card and item lists and the content views are cleared and
 * showing is reset. The window is closed through dismissWindow, which avoids the overridden
 * dismiss that would only replay the animation.
 */
package com.dalvinix.groupchat.window;

import android.view.animation.Animation;

final class CardCloseListener implements Animation.AnimationListener {

	final CardPopupWindow popup;

	CardCloseListener(CardPopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		for (DialogContainer card : popup.cards) {
			if (card.started)
				card.halt();
			if (card.stopped)
				card.resume();
		}
		this.popup.cards.clear();
		this.popup.contentView.removeAllViews();
		this.popup.items.clear();
		this.popup.showing = false;
		this.popup.dismissWindow();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
