/*
 * Keeps two copies of the crop rectangle. cropRect holds the part that gets cropped, and drawRect
 * is recomputed from it through matrix after every change. handleMotion takes a code from getHit,
 * converts the drag from view to bitmap pixels, and either moves the rectangle or grows it on both
 * sides, clamped to the picture and to a minimum on-screen size.
 */
package com.dalvinix.groupchat.tool.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop rectangle over the picture. cropRect is in bitmap pixels, drawRect is its place in the
 * view, through matrix (the view's image matrix). Outside the rectangle the picture is shaded.
 * <li>getHit: 1 outside, 32 inside (move), else the sum of the edges near the point: 2 left,
 * 4 right, 8 top, 16 bottom.</li>
 */
final class CropHighlightView {
    /**
     * Single bits, so edge codes combine: near the top-left corner getHit returns 2 | 8 = 10.
     */
    static final int GROW_NONE = 1;
    static final int GROW_LEFT_EDGE = 2;
    static final int GROW_RIGHT_EDGE = 4;
    static final int GROW_TOP_EDGE = 8;
    static final int GROW_BOTTOM_EDGE = 16;
    static final int MOVE = 32;
    /** Smallest side of the rectangle on screen, in pixels */
    private static final float MIN_SIZE = 25F;

    /**
     * Shared with the caller, not copied: setup stores the given RectF, so edits here reach the
     * caller's object.
     */
    RectF cropRect;
    Rect drawRect;
    /**
     * A copy made in setup; when the view's image matrix changes, a new one must be assigned here
     * before calling invalidate, or drawRect stays where it was.
     */
    Matrix matrix;
    private final View view;
    private RectF imageRect;
    private boolean maintainAspectRatio;
    private float aspectRatio;
    private boolean focused;
    private ModifyMode mode = ModifyMode.None;
    private final Paint shadePaint = new Paint();
    private final Paint outlinePaint = new Paint();

    CropHighlightView(View view) {
        this.view = view;
        shadePaint.setColor(0x88000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2F * view.getResources().getDisplayMetrics().density);
        outlinePaint.setAntiAlias(true);
    }

    /**
     * @param m the view's image matrix
     * @param imageRect the whole picture, in bitmap pixels
     * @param cropRect the starting rectangle, in bitmap pixels
     * @param maintainAspectRatio keep cropRect's width to height ratio
     */
    void setup(Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
        this.matrix = new Matrix(m);
        this.cropRect = cropRect;
        this.imageRect = new RectF(imageRect);
        this.maintainAspectRatio = maintainAspectRatio;
        // cropRect needs a non-zero height here, or the ratio becomes infinite or NaN.
        this.aspectRatio = cropRect.width() / cropRect.height();
        this.drawRect = computeLayout();
        this.focused = true;
    }

    boolean hasFocus() {
        return focused;
    }

    void setMode(ModifyMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    /** The rectangle in bitmap pixels, as cropped */
    Rect getCropRect() {
        // Casting truncates: a left of 10.7 becomes 10.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    /** The matrix changed: the rectangle's place in the view follows */
    void invalidate() {
        drawRect = computeLayout();
    }

    private Rect computeLayout() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    void draw(Canvas canvas) {
        int width = view.getWidth();
        int height = view.getHeight();
        // Four bands shade everything but the rectangle: full-width strips above and below it,
        // then strips to its left and right between top and bottom, so no area is shaded twice.
        canvas.drawRect(0, 0, width, drawRect.top, shadePaint);
        canvas.drawRect(0, drawRect.bottom, width, height, shadePaint);
        canvas.drawRect(0, drawRect.top, drawRect.left, drawRect.bottom, shadePaint);
        canvas.drawRect(drawRect.right, drawRect.top, width, drawRect.bottom, shadePaint);
        outlinePaint.setColor(mode == ModifyMode.None ? Color.WHITE : 0xFFFF8A00);
        canvas.drawRect(drawRect, outlinePaint);
    }

    int getHit(float x, float y) {
        Rect r = computeLayout();
        // Touch tolerance of 20 dp: at density 2, a touch within 40 px of an edge counts as on it.
        float hysteresis = 20F * view.getResources().getDisplayMetrics().density;
        // An edge counts only when the touch is also within the rectangle's span on the other
        // axis, widened by the same tolerance, so a point far along the edge's line is not a hit.
        boolean vertical = y >= r.top - hysteresis && y < r.bottom + hysteresis;
        boolean horizontal = x >= r.left - hysteresis && x < r.right + hysteresis;
        int hit = 0;
        if (Math.abs(r.left - x) < hysteresis && vertical)
            hit |= GROW_LEFT_EDGE;
        if (Math.abs(r.right - x) < hysteresis && vertical)
            hit |= GROW_RIGHT_EDGE;
        if (Math.abs(r.top - y) < hysteresis && horizontal)
            hit |= GROW_TOP_EDGE;
        if (Math.abs(r.bottom - y) < hysteresis && horizontal)
            hit |= GROW_BOTTOM_EDGE;
        if (hit == 0) {
            // With no edge near, inside means a move and outside means GROW_NONE, which
            // handleMotion ignores.
            hit = r.contains((int) x, (int) y) ? MOVE : GROW_NONE;
        }
        return hit;
    }

    /** A drag of (dx, dy) view pixels on the hit part: moves, or grows from the hit edges */
    void handleMotion(int edge, float dx, float dy) {
        Rect r = computeLayout();
        // View-to-bitmap scale per axis: a cropRect 200 px wide drawn 100 px wide turns a 10 px
        // drag into 20 bitmap px.
        float xDelta = dx * (cropRect.width() / r.width());
        float yDelta = dy * (cropRect.height() / r.height());
        if (edge == MOVE) {
            moveBy(xDelta, yDelta);
        } else if (edge != GROW_NONE) {
            // A drag on a left or right edge alone keeps only its horizontal part, and a drag on a
            // top or bottom edge alone keeps only its vertical part.
            if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0)
                xDelta = 0;
            if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0)
                yDelta = 0;
            // Negated for left and top, so dragging those edges outward grows the rectangle: a
            // left-edge drag of -20 bitmap px becomes +20, and growBy widens both sides.
            growBy((edge & GROW_LEFT_EDGE) != 0 ? -xDelta : xDelta, (edge & GROW_TOP_EDGE) != 0 ? -yDelta : yDelta);
        }
    }

    private void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        keepInImage(cropRect);
        drawRect = computeLayout();
        view.invalidate();
    }

    /** Grows (or shrinks) by dx on the left and on the right, dy on the top and on the bottom */
    private void growBy(float dx, float dy) {
        if (maintainAspectRatio) {
            if (dx != 0)
                dy = dx / aspectRatio;
            else
                dx = dy * aspectRatio;
        }
        RectF r = new RectF(cropRect);
        // Growth is clamped to what the picture allows: with an image 1000 wide, a rectangle 900
        // wide and dx 80, the width would reach 1060, so dx becomes 50 and dy follows when the
        // ratio is kept.
        if (dx > 0 && r.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2F;
            if (maintainAspectRatio)
                dy = dx / aspectRatio;
        }
        if (dy > 0 && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2F;
            if (maintainAspectRatio)
                dx = dy * aspectRatio;
        }
        r.inset(-dx, -dy);
        // Not below MIN_SIZE screen pixels
        float[] scale = new float[9];
        matrix.getValues(scale);
        // MSCALE_X is the bitmap-to-view scale; at 0.5 the minimum becomes 50 bitmap px.
        float minSize = MIN_SIZE / scale[Matrix.MSCALE_X];
        if (r.width() < minSize || r.height() < minSize) {
            // A grow or shrink that would go below the minimum is dropped whole, leaving the
            // rectangle unchanged.
            return;
        }
        keepInImage(r);
        cropRect.set(r);
        drawRect = computeLayout();
        view.invalidate();
    }

    private void keepInImage(RectF r) {
        // Shifts only, never resizes; one side per axis is checked, which is enough while the
        // rectangle fits within the picture.
        if (r.left < imageRect.left)
            r.offset(imageRect.left - r.left, 0);
        else if (r.right > imageRect.right)
            r.offset(imageRect.right - r.right, 0);
        if (r.top < imageRect.top)
            r.offset(0, imageRect.top - r.top);
        else if (r.bottom > imageRect.bottom)
            r.offset(0, imageRect.bottom - r.bottom);
    }
}
