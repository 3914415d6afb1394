/*
 * One static slot: the bitmap must be set before the crop screen reads it, and a later set
 * replaces it for both readers.
 */
package com.dalvinix.groupchat.tool.crop;

import android.graphics.Bitmap;

/**
 * The picture being cropped, shared by the crop screen and its image view.
 */
final class CropBitmapHolder {
    private static Bitmap bitmap;

    private CropBitmapHolder() {
    }

    static Bitmap getBitmap() {
        return bitmap;
    }

    static void setBitmap(Bitmap b) {
        bitmap = b;
    }
}
