/*
 * Starts a refresh on the list, entering TURN_TO_REFRESH when the header is enabled and REFRESHING
 * directly otherwise, then updates the footer's visibility.
 */
package com.dalvinix.groupchat.view;

final class PullListRefreshRunnable implements Runnable {

	final PullListView listView;

	PullListRefreshRunnable(PullListView listView) {
		this.listView=listView;
	}

	
	@Override
	public final void run() {
		listView.setState(listView.mode.isHeaderEnabled() ?RefreshState.TURN_TO_REFRESH: RefreshState.REFRESHING);
		listView.updateFooterVisibility();
		
	}

}
