/*
 * Loads avatar images through ImageHelper with its own loading listener and skips a request when
 * the same URL has already loaded. It tracks the last URL and load result, and clears the URL
 * whenever an image is set directly. It also owns the connectivity receiver that the listener
 * registers after network failures, and unregisters it on success or detach.
 */
package com.dalvinix.groupchat.view.avatar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.ImageHelper;

public class UserHeadView extends ShapeImageView {
    String imageUrl;
    Boolean loaded;
    boolean detached;
    ImageLoadingListener userListener;
    Context context;
    BroadcastReceiver networkReceiver;
    private ImageLoadingListener internalListener = new UserHeadLoadingListener(this);

    public UserHeadView(Context context) {
        super(context);
        this.context = context;
    }

    public UserHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Clearing the field after unregistering lets a later failure register a fresh receiver and
     * keeps a second call from unregistering twice.
     */
    final void stopNetworkListening() {
        if (this.networkReceiver != null) {
            this.context.unregisterReceiver(this.networkReceiver);
            this.networkReceiver = null;
        }
    }

    private void loadImage(String url) {
        // Only a completed load of the same URL is skipped; a URL that is still loading or has
        // failed is requested again.
        if (this.loaded == Boolean.TRUE && url.equals(this.imageUrl)) {
            return;
        }
        // Each request drops any earlier userListener, so the internal listener has nothing to
        // forward to.
        this.userListener = null;
        ImageHelper.displayDefaultAvatarWithListener(url, this, this.internalListener);
    }

    public final void displayImage(String url) {
        loadImage(url);
    }

    public final void displayForumImage(String id, String time) {
        loadImage(ToolHelper.getSmallAvatarUrl(id, time));
    }

    public final void displayImage(String url, boolean defaultPic) {
        if (this.loaded == Boolean.TRUE && url.equals(this.imageUrl)) {
            return;
        }
        this.userListener = null;
        // defaultPic chooses between ImageHelper's default-avatar and group-avatar display calls.
        if (defaultPic) {
            ImageHelper.displayDefaultAvatarWithListener(url, this, this.internalListener);
        } else {
            ImageHelper.displayGroupAvatar(url, this, this.internalListener);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again, a failed load may again listen for connectivity to retry.
        this.detached = false;
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.detached = true;
        stopNetworkListening();
    }

    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Clearing the URL makes the next load of any URL proceed, since the shown bitmap no
        // longer matches it.
        this.imageUrl = null;
    }

    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.imageUrl = null;
    }

    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.imageUrl = null;
    }

    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        this.imageUrl = uri == null ? null : uri.toString();
    }
}
