/*
 * ImageView subclass whose three usual constructors pass straight to the base, so it can be named
 * in code and XML layouts; it adds no behaviour of its own.
 */
package com.dalvinix.groupchat.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture view of the image browser pages.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
