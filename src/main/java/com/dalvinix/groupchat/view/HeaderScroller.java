/*
 * Moves the pull header toward its resting offset one frame at a time. Each run picks the target
 * from the list's refresh state and moves about half of the remaining distance. It reposts itself
 * until it arrives, then sets the list to REFRESHING or RESET.
 */
package com.dalvinix.groupchat.view;

/**
 * Moving header view to proper position.
 */
final class HeaderScroller implements Runnable {
	final PullHeaderView owner;

	HeaderScroller(final PullHeaderView owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		int target = 0;
		switch (owner.owner.state) {
		case REFRESHING:
		case TURN_TO_REFRESH: {
			target = owner.targetOffset;
			break;
		}
		case RESET:
		case LOADING:
		case PULL_TO_REFRESH:
		case READY_REFRESH:
		case TURN_TO_RESET:
		default: {
			target = 0;
			break;
		}
		}

		final int dist = owner.currentOffset - target;
		// The extra step of 1 keeps it moving once half the distance rounds to zero. For example,
		// offset 5 and target 0 give moves of 3 and then 2, reaching 0.
		final int move = (dist / 2) + ((owner.currentOffset > target) ? +1 : -1);
		final int nextOffset = owner.currentOffset - move;

		PullHeaderView.setHeaderOffset(owner, nextOffset, false);
		if (nextOffset != target) {
			owner.owner.post(owner.scrollRunnable);
		}
		else {
			if (owner.owner.state == RefreshState.TURN_TO_REFRESH) {
				owner.owner.setState(RefreshState.REFRESHING);
			}
			else if (nextOffset == 0) {
				owner.owner.setState(RefreshState.RESET);
			}
		}
	}
}
