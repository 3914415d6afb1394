/*
 * Turns each message queued by DiffusionAnimView into an invalidate() on that view, which closes
 * its redraw loop. The message content is ignored.
 */
package com.dalvinix.groupchat.view.diffusion;

import android.os.Handler;
import android.os.Message;

/**
 * 拓播动画View的刷新Handler
 */
final class DiffusionAnimViewHandler extends Handler {

	final DiffusionAnimView animView;

	/**
	 * 构造
	 * 
	 * @param animView
	 *            动画View
	 */
	DiffusionAnimViewHandler(DiffusionAnimView animView) {
		this.animView = animView;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		animView.invalidate();
	}
}
