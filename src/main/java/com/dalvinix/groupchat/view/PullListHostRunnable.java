/*
 * Posted task that starts a refresh on the PullListView held by its LayoutChangeListener owner.
 */
package com.dalvinix.groupchat.view;

final class PullListHostRunnable implements Runnable {
	final LayoutChangeListener owner;

	PullListHostRunnable(LayoutChangeListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listView.startRefresh();
	}
}
