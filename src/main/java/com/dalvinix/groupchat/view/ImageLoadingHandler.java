/*
 * Copies an image loader's callbacks into the state of its DoubanImageView. imageLoaded is null
 * while loading, true on success and false on failure, and imageUrl is set to the uri of the last
 * finished request. IO and network-denied failures register the view's connectivity receiver while
 * the view is attached, and a successful load unregisters it.
 */
package com.dalvinix.groupchat.view;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class ImageLoadingHandler implements ImageLoadingListener {
    final DoubanImageView imageView;

    ImageLoadingHandler(DoubanImageView view) {
        imageView = view;
    }

    /**
     * Cancellation changes no state.
     */
    @Override
    public final void onLoadingCancelled(String uri, View view) {
    }

    @Override
    public final void onLoadingComplete(String uri, View view, Bitmap bitmap) {
        imageView.unregisterConnectivityReceiver();
        imageView.imageLoaded = true;
        imageView.imageUrl = uri;
    }

    @Override
    public final void onLoadingFailed(String uri, View view, FailReason reason) {
        imageView.imageLoaded = false;
        imageView.imageUrl = uri;
        // Other failure types, such as decoding errors, register nothing.
        switch (reason.getType()) {
        case IO_ERROR:
        case NETWORK_DENIED:
                if (!imageView.detached) {
                    imageView.registerConnectivityReceiver();
                }
            break;
        }
    }

    @Override
    public final void onLoadingStarted(String uri, View view) {
        imageView.imageLoaded = null;
    }
}
