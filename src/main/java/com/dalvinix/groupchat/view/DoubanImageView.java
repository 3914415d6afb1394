package com.dalvinix.groupchat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvinix.groupchat.util.ImageHelper;

/**
 * An image view with two capabilities:
 * <li>Optimized image loading, typically used with ListView</li>
 * <li>Do not assign a new image if the image is same</li>
 */
public class DoubanImageView extends ImageView {
	/** Listener to monitor when image loaded or error */
	private ImageLoadingListener loadingListener;
	/** Context of this view */
	Context context;
	/** Full URI of the image represented by this view */
	String imageUrl;
	/** True if image already loaded into this view */
	Boolean imageLoaded;
	/** Broadcast receiver to watch connection states */
	BroadcastReceiver connectivityReceiver;
	/** True if this view detached from parent */
	boolean detached;

	/** Constructor */
	public DoubanImageView(Context context) {
		super(context);
		loadingListener = new ImageLoadingHandler(this);
		this.context = context;
	}

	/** Constructor */
	public DoubanImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadingListener = new ImageLoadingHandler(this);
		this.context = context;
	}

	/** Unregister broadcast receiver */
	final void unregisterConnectivityReceiver() {
		// The receiver is nulled after unregistering, so repeated calls, such as on every detach,
		// do not unregister it twice.
		if (connectivityReceiver != null) {
			context.unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	/** Register broadcast receiver for connectivity changes if not registered yet */
	final void registerConnectivityReceiver() {
		// Register at most once, and keep the reference so that detaching can unregister it.
		if (connectivityReceiver == null) {
			connectivityReceiver = new ConnectivityChangeReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			context.registerReceiver(connectivityReceiver, filter);
		}
	}

	/** Load image with given full URL */
	public final void loadImage(String fullUrl) {
		// Skip only when a load for the same URL has been marked done. A null imageLoaded counts
		// as not loaded. fullUrl must not be null.
		if (imageLoaded == Boolean.TRUE && fullUrl.equals(imageUrl)) {
			return;
		}
		ImageHelper.displayEventImage(this, fullUrl, loadingListener);
	}

	/** Mark as detached and unregister receiver when detached from window */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The flag is set before the receiver is dropped, so code that checks detached sees it
		// once the view has left the window.
		detached = true;
		unregisterConnectivityReceiver();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Any image set directly clears imageUrl, so a later loadImage with the previous URL is
		// not skipped.
		this.imageUrl = null;
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		this.imageUrl = null;
	}
	
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		this.imageUrl = null;
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		// Keeps the URI string, so loadImage with the same string can be skipped once imageLoaded
		// is TRUE.
		this.imageUrl = uri != null ? uri.toString() : null;
	}
}
