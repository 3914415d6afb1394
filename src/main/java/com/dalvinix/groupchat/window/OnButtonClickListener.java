/*
 * Bottom-bar click callback; DialogContainer passes the top frame one of these codes.
 */
package com.dalvinix.groupchat.window;

public interface OnButtonClickListener {

	static final int ICON_BACK = 0;
	static final int BUTTON_LEFT = 2;
	static final int BUTTON_RIGHT = 3;
	static final int BUTTON_ACTION = 4;
	
	public void onButtonClick(int buttonId);

}
