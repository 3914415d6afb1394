/*
 * Keeps three matrices: a base matrix that fits and centres the bitmap in the view, a
 * supplementary matrix holding the user's pan and zoom, and a display matrix recomputed as base
 * then supplementary and passed to setImageMatrix. The base is rebuilt on every layout, so a size
 * change refits the picture without losing the user transform, while setImageBitmapResetBase
 * clears that transform. Subclasses pan with panBy and zoom with zoomTo or zoomToPoint; every
 * change ends by pushing the display matrix, and a zoom also re-centres through center.
 */
package com.dalvinix.groupchat.tool.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows a bitmap fitted into the view (base matrix) and lets subclasses pan and
 * zoom it (user matrix). getScale() is the user zoom, 1 being the fitted picture.
 */
abstract class ImageViewTouchBase extends ImageView {
    /** Largest user zoom */
    private static final float MAX_ZOOM = 4F;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Shared buffer returned by getImageViewMatrix; callers must copy it if they need it after the
     * next change.
     */
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private Bitmap bitmap;

    ImageViewTouchBase(Context context) {
        super(context);
        // The MATRIX scale type is what makes ImageView apply setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows the bitmap fitted into the view, without user zoom */
    void setImageBitmapResetBase(Bitmap b) {
        bitmap = b;
        setImageBitmap(b);
        suppMatrix.reset();
        setBaseMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmap != null) {
            // The view size is first known at layout; a bitmap set earlier got an identity base
            // and is fitted here.
            setBaseMatrix();
        }
    }

    private void setBaseMatrix() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        baseMatrix.reset();
        if (bitmap != null && viewWidth > 0 && viewHeight > 0) {
            // Example: a 1250x750 bitmap in a 1080x1500 view gives min(0.864, 2.0) = 0.864, so the
            // picture is 1080x648 and moved down by (1500 - 648) / 2 = 426.
            float scale = Math.min(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2F,
                    (viewHeight - bitmap.getHeight() * scale) / 2F);
        }
        setImageMatrix(getImageViewMatrix());
    }

    /** Base times user matrix: bitmap to view coordinates */
    Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        // postConcat applies the user matrix after the base, so user pans are in view pixels.
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reading only the X scale is enough because the user matrix is only ever scaled uniformly
        // and translated.
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Centres a picture smaller than the view and keeps a larger one over the view's edges */
    void center() {
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        postTranslate(centerDelta(rect.left, rect.right, getWidth()), centerDelta(rect.top, rect.bottom, getHeight()));
        setImageMatrix(getImageViewMatrix());
    }

    private static float centerDelta(float start, float end, int size) {
        if (end - start < size) {
            // Shorter than the view: the start moves to (size - length) / 2, so a 648-pixel
            // picture at top 0 in a 1500-pixel view moves by 426. Longer: a gap at either end is
            // closed, so a start of 20 gives -20.
            return (size - (end - start)) / 2F - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    void panBy(float dx, float dy) {
        postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    protected void postTranslate(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
    }

    /** Zooms to this user scale around the view point (centerX, centerY) */
    protected void zoomTo(float scale, float centerX, float centerY) {
        if (scale > MAX_ZOOM) {
            scale = MAX_ZOOM;
        }
        // Scales the user matrix by the ratio to the current zoom, so zoomTo(2) at zoom 1.5
        // multiplies by about 1.33. There is no lower bound; center keeps a smaller picture
        // centred.
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center();
    }

    /** Brings the view point (x, y) to the view centre and zooms there */
    void zoomToPoint(float scale, float x, float y) {
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        // Panning first puts the point at the view centre, and zoomTo then scales around that
        // centre, so the point stays there.
        panBy(cx - x, cy - y);
        zoomTo(scale, cx, cy);
    }
}
