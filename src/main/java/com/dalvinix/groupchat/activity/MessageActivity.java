/*
 * A FriendsActivity screen that changes only the title it shows, "消息".
 */
package com.dalvinix.groupchat.activity;

/**
 * Messages screen, opened from the home action bar's message button: the shared title bar with
 * its back button.
 */
public class MessageActivity extends FriendsActivity {
	@Override
	protected String getScreenTitle() {
		return "消息";
	}
}
