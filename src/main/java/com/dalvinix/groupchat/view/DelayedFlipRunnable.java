/*
 * Second step of a delayed flip: when run, switches the parent's action-bar flipper to child 3.
 */
package com.dalvinix.groupchat.view;

final class DelayedFlipRunnable implements Runnable {

	final FlipChildRunnable parent;

	/**
	 * 延迟变动
	 * 
	 * @param parent 发起延迟变动的任务
	 */
	DelayedFlipRunnable(FlipChildRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.actionBar.flipper.setDisplayedChild(3);
	}

}
