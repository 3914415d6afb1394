/*
 * Receives results for a ForumMessagePage on the thread that created it. Messages 0 and 1 reload
 * the forum from AppCache and show it. Message 2 shows the dissolved notice, deletes the local
 * apply relation and schedules DissolvedHideRunnable. Message 3 dismisses the page.
 */
package com.dalvinix.groupchat.window;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.db.ForumDBOperator;

class ForumMessageHandler extends Handler {

	final ForumMessagePage page;

	ForumMessageHandler(ForumMessagePage page) {
		super();
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
			case 1:
				// showForum ignores null, so if the cache still lacks this forum the loading view
				// stays visible.
				Forum forum = AppCache.instance().getForumById(page.forum.getId());
				page.showForum(forum);
				break;
			case 2:
				page.loadingView.setVisibility(View.INVISIBLE);
				page.dissolvedView.setVisibility(View.VISIBLE);
				page.contentView.setVisibility(View.INVISIBLE);
				ForumDBOperator.getInstance().deleteApplyRelation(page.forum.getId(), true);
				page.dissolvedView.postDelayed(new DissolvedHideRunnable(page), 1000);
				break;
			case 3:
				// sent once the cancel request has finished
				page.dismiss();
				break;
		}
	}
}
