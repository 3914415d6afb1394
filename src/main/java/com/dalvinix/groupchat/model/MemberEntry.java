package com.dalvinix.groupchat.model;

import com.dalvinix.core.model.common.User;

/**
 * Pairs a user with a count; both are fixed at construction.
 */
public final class MemberEntry {

	private User user;
	private int count;

	public MemberEntry(int cnt, User user) {
		this.count = cnt;
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public int getCount() {
		return count;
	}

}
