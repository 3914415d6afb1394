/*
 * A FriendsActivity screen that changes only the title it shows, "摇一摇".
 */
package com.dalvinix.groupchat.activity;

/**
 * Shake screen, opened from the home action bar's location button in map mode: the shared
 * title bar with its back button.
 */
public class ShakeActivity extends FriendsActivity {
	@Override
	protected String getScreenTitle() {
		return "摇一摇";
	}
}
