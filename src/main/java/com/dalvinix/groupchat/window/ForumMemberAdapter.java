/*
 * Shows each user of a list against one fixed forum, reusing a single ApplicantPage per dialog
 * container. The list size at construction is what is handed to FrameAdapter.
 */
package com.dalvinix.groupchat.window;

import android.content.Context;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.User;

import java.util.List;

public final class ForumMemberAdapter extends FrameAdapter {
	private List<User> users;
	private Forum forum;
	private Context context;
	
		public ForumMemberAdapter(Context context, Forum forum, List<User> users) {
		super(users.size());
		this.forum = forum;
		this.users = users;
		this.context = context;
	}
	
	@Override
	final void bindView(int position,DialogContainer container) {
		ApplicantPage page;
		if (container.getFrames().size() == 0) {
			page = new ApplicantPage(context);
			container.pushFrame(page);
		} else {
			page = (ApplicantPage)container.getFrames().get(0);
		}
		page.showApplicant(forum, users.get(position));
		System.out.println("getParentFrame " + position);
	}
}
