/*
 * Hides the dissolved notice, restores the content view and dismisses the ForumMessagePage.
 * ForumMessageHandler posts this one second after showing the notice.
 */
package com.dalvinix.groupchat.window;

import android.view.View;

final class DissolvedHideRunnable implements Runnable {

	final ForumMessagePage page;

	DissolvedHideRunnable(ForumMessagePage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.dissolvedView.setVisibility(View.GONE);
		page.contentView.setVisibility(View.VISIBLE);
		page.dismiss();
	}
}
