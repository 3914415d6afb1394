/*
 * Relays image-loader callbacks to the owner's optional userListener after updating the owner's
 * URL and its tri-state loaded flag: null while loading, TRUE on success, FALSE on failure. An IO
 * or network-denied failure registers a connectivity receiver on the owner so the load can be
 * retried, and a later success unregisters it.
 */
package com.dalvinix.groupchat.view.avatar;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class UserHeadLoadingListener implements ImageLoadingListener {
    final UserHeadView owner;

    UserHeadLoadingListener(UserHeadView owner) {
        this.owner = owner;
    }

    public final void onLoadingCancelled(String imageUri, View view) {
        if (this.owner.userListener != null) {
            this.owner.userListener.onLoadingCancelled(imageUri, view);
        }
    }

    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // A successful load ends any retry listening. The URL is recorded again, as the loader's
        // placeholder and bitmap setters cleared it.
        this.owner.stopNetworkListening();
        this.owner.imageUrl = imageUri;
        this.owner.loaded = Boolean.TRUE;
        if (this.owner.userListener != null) {
            this.owner.userListener.onLoadingComplete(imageUri, view, bitmap);
        }
    }

    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // FALSE is set before forwarding, so a userListener already sees the failed state.
        this.owner.loaded = Boolean.FALSE;
        if (this.owner.userListener != null) {
            this.owner.userListener.onLoadingFailed(imageUri, view, failReason);
        }
        switch (failReason.getType()) {
            case IO_ERROR:
            case NETWORK_DENIED:
                // retry once connectivity changes
                if (!this.owner.detached && this.owner.networkReceiver == null) {
                    this.owner.networkReceiver = new NetworkChangeReceiver(this.owner);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    this.owner.context.registerReceiver(this.owner.networkReceiver, intentFilter);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void onLoadingStarted(String imageUri, View view) {
        // Recording the URL at start lets loadImage skip a repeat request once loaded becomes
        // TRUE.
        this.owner.imageUrl = imageUri;
        this.owner.loaded = null;
        if (this.owner.userListener != null) {
            this.owner.userListener.onLoadingStarted(imageUri, view);
        }
    }
}
