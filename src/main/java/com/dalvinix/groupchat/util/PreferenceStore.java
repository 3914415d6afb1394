/*
 * Opens a named SharedPreferences file in private mode, readable only by this app, and keeps it
 * with one Editor created up front; edits through that editor take effect only after commit or
 * apply.
 */
package com.dalvinix.groupchat.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public PreferenceStore(Context context, String fileName) {

		preferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
}
