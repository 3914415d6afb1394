/*
 * Shows one child of the action bar's flipper; asking for child 2 also schedules a switch to child
 * 3 one second later.
 */
package com.dalvinix.groupchat.view;

final class FlipChildRunnable implements Runnable {

	final private int childIndex;
	final ActionBar actionBar;

	FlipChildRunnable(ActionBar actionBar, int childIndex) {
		this.actionBar = actionBar;
		this.childIndex = childIndex;
	}

	@Override
	public final void run() {
		switch (childIndex) {

		case 0:
			actionBar.flipper.setDisplayedChild(0);
			break;

		case 1:
			actionBar.flipper.setDisplayedChild(1);
			break;

		case 4:
			actionBar.flipper.setDisplayedChild(4);
			break;

		// Child 3 is reached only through this delayed follow-up; an index of 3 or any other
		// unlisted value does nothing.
		case 2:
			actionBar.flipper.setDisplayedChild(2);
			actionBar.flipper.postDelayed(new DelayedFlipRunnable(this), 1000L);
			break;

		default:
			break;
		}
	}
}
