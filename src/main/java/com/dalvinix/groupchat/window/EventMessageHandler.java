/*
 * Receives the results of the forum load that SystemEventView.bindEvent starts and writes them
 * back into that view. Codes 0 and 1 rebind the cached forum, 2 marks the event dissolved, and 3
 * dismisses the frame.
 */
package com.dalvinix.groupchat.window;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalvinix.groupchat.AppCache;

final class EventMessageHandler extends Handler {
	final SystemEventView owner;

	EventMessageHandler(SystemEventView ev) {
		owner = ev;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
		case 1:
			owner.currentForum = AppCache.instance().getForumById(owner.eventMessage.getForum().getId());
			owner.forumLoaded = true;
			owner.bindForum(owner.currentForum);
			break;
		case 2:
			owner.isDissolved = true;
			// An active frame shows the dissolved notice and deletes the message 500 ms later; an
			// inactive one deletes it at once.
			if (owner.active) {
				owner.loadingView.setVisibility(View.GONE);
				owner.dissolvedView.setVisibility(View.VISIBLE);
				owner.contentView.setVisibility(View.GONE);
				if (owner.active) {
					owner.dissolvedView.postDelayed(new DissolvedDeleteRunnable(owner), 500);
				}
			} else {
				owner.deleteEventMessage();
			}
			break;
		case 3:
			owner.dismiss();
			break;
		}
		// This runs after every message, including unknown codes, so the spinner never stays up.
		owner.loadingView.setVisibility(View.INVISIBLE);
	}

}
