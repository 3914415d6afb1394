/*
 * Frame with the empty-message layout and no icon or button texts that closes itself about a
 * second after it is activated.
 */
package com.dalvinix.groupchat.window;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvinix.groupchat.R;

public final class NoMessageWindow extends BaseFrame {
	private Handler handler = new NoMessageHandler(this);
	
	public NoMessageWindow(Context context) {
		super(context, 0, null, null);
	}

	@Override
	public final View createView(LayoutInflater inflater) {		
		return inflater.inflate(R.layout.no_message_frame_layout, null);
	}

	@Override
	public final void onButtonClick(int buttonId) {}

	@Override
	protected final void activate() {
		super.activate();
		// The delayed what 0 message reaches NoMessageHandler, which calls dismiss.
		handler.sendEmptyMessageDelayed(0, 1000);
	}
}
