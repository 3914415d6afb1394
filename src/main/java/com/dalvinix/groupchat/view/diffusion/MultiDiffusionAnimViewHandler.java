/*
 * Turns each message queued by MultiDiffusionAnimView into an invalidate() on that view, which
 * runs onDraw and queues the next message. The message content is ignored.
 */
package com.dalvinix.groupchat.view.diffusion;

import android.os.Handler;
import android.os.Message;

/**
 * 多图标动画的刷新Handler
 */
final class MultiDiffusionAnimViewHandler extends Handler {

	final MultiDiffusionAnimView animView;

	/**
	 * 构造
	 * 
	 * @param animView
	 *            动画View
	 */
	MultiDiffusionAnimViewHandler(MultiDiffusionAnimView animView) {
		this.animView = animView;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		animView.invalidate();
	}
}
