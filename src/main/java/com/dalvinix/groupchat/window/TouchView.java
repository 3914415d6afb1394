/*
 * RelativeLayout that lets a TouchInterceptor take a gesture from its children. The first event
 * claimed in a gesture reaches the children as a cancel. Later events are then swallowed until the
 * flag resets.
 */
package com.dalvinix.groupchat.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchView extends RelativeLayout {
	private TouchInterceptor listener;
	private boolean intercepted = false;

	public TouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchView(Context context) {
		super(context);
	}
	
	public final void setListener(TouchInterceptor listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (listener != null) {
			// A new gesture starts free, however the last one ended: an intercepted up or a cancel
			// leaves the flag set.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				intercepted = false;
			}
			if(listener.intercept(event) && !intercepted) {				
				intercepted = true;
				// The event object itself is rewritten to ACTION_CANCEL, so children drop the
				// gesture they were tracking.
				event.setAction(MotionEvent.ACTION_CANCEL);
				return super.dispatchTouchEvent(event);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				intercepted = false;
			}
		}				
		// While intercepted is true the event is consumed and reaches neither the children nor
		// this view's own handling.
		return intercepted || super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returning true keeps the gesture here after the down, even when no child takes
		// it.
		super.onTouchEvent(event);
		return true;
	}
}
