/*
 * Receives the reply to the GPS upload sent by LocationTracker.uploadGps; all three callbacks are
 * empty, so success and failure alike are ignored.
 */
package com.dalvinix.groupchat.manager;

import com.android.http.RequestManager.RequestListener;

final class GpsUploadListener implements RequestListener {
	GpsUploadListener(LocationTracker tracker) {
		this.tracker = tracker;
	}

	final LocationTracker tracker;
	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object response, String message, int code,
			Class type) {

	}

	@Override
	public void onError(String error, String detail, int code) {
	}
}
