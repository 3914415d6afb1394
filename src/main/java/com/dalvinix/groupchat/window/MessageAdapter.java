/*
 * FrameAdapter with one position per message plus one extra. Positions below the message count
 * show a SystemEventView, reused if the card already holds one as its bottom frame. The final
 * position gets a NoMessageWindow.
 */
package com.dalvinix.groupchat.window;

import android.content.Context;

import com.dalvinix.core.model.im.SystemBisEventMessage;

import java.util.List;

public final class MessageAdapter extends FrameAdapter {
	
	private List<SystemBisEventMessage> messages;
	
	private Context context;

	public MessageAdapter(Context context, List<SystemBisEventMessage> messages) {
		// Example: 2 messages give capacity 3, where positions 0 and 1 are events and 2 is the
		// empty notice.
		super(messages.size() + 1);
		System.out.println("MessageAdapter  " + messages.size());
		this.messages = messages;
		this.context = context;
	}
	
	@Override
	final void bindView(int pos, DialogContainer dialog) {
		if (pos < messages.size()) {
			SystemEventView v;
			if (dialog.getFrames().size() == 0) {
				v = new SystemEventView(context);
				dialog.pushFrame(v);
			} else {
				v = (SystemEventView) dialog.getFrames().get(0);
			}
			v.bindEvent(messages.get(pos));
		} else if (pos == messages.size()) {
			dialog.pushFrame(new NoMessageWindow(context));
		}
	}

}
