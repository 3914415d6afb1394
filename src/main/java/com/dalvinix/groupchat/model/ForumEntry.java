/*
 * Pairs a forum with its relation type and a settable timestamp, and orders entries newest first.
 */
package com.dalvinix.groupchat.model;

import com.dalvinix.core.model.common.Forum;

public final class ForumEntry implements Comparable {

	private long time;
	private Forum forum;
	private ForumRelationType type;

	public ForumEntry(Forum forum, ForumRelationType type) {
		this.forum = forum;
		this.type = type;
	}

	public Forum getForum() {
		return forum;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public ForumRelationType getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	@Override
	public int compareTo(Object another) {
		ForumEntry that = (ForumEntry) another;
		// Descending by time: an entry at 200 sorts before one at 100, and equal times compare as
		// 0. Comparisons are used instead of subtraction, so large longs cannot overflow the int
		// result.
		return this.time < that.time ? 1 : (this.time > that.time ? -1 : 0);
	}
}
