/*
 * Asked by TouchView on each touch event whether to take the gesture away from its children.
 */
package com.dalvinix.groupchat.window;

import android.view.MotionEvent;

public interface TouchInterceptor {
	public boolean intercept(MotionEvent event);
}
