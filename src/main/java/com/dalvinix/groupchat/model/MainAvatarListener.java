/*
 * Receives image-loader callbacks for the avatar a MainOverlay requested from reset or updateUser.
 * Completion records the URL and failure records null, then both post a MainRefreshTask to the
 * overlay's handler, which rechecks the version captured at request time.
 */
package com.dalvinix.groupchat.model;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class MainAvatarListener implements ImageLoadingListener {
	/**
	 * The overlay's version when the load was requested; a mismatch means a newer reset happened
	 * and the callback must not touch the overlay's flags.
	 */
	int expectedVersion;
	final MainOverlay overlay;

	public MainAvatarListener(MainOverlay overlay, int expectedVersion) {
		this.overlay = overlay;
		this.expectedVersion = expectedVersion;
	}

	public void onLoadingCancelled(String url, View view) {
	}

	public void onLoadingComplete(String url, View view, Bitmap bitmap) {
		overlay.loadedUrl = url;
		overlay.handler.post(new MainRefreshTask(this));
	}

	/** The view shows the default avatar, which the marker takes instead. */
	public void onLoadingFailed(String url, View view, FailReason failReason) {
		overlay.loadedUrl = null;
		overlay.handler.post(new MainRefreshTask(this));
	}

	public void onLoadingStarted(String url, View view) {
		if (expectedVersion == overlay.version) {
			overlay.suppressed = false;
		}
	}
}
