/*
 * Draws its image clipped to a rounded rectangle, optionally inside a colored border ring. The
 * image is drawn into an offscreen layer masked by an SRC_IN paint against a white rounded shape,
 * so only pixels inside that shape remain. setCorner gives the radius and border in dp or pixels,
 * and a radius of Float.MAX_VALUE makes an ellipse from half the width and height.
 */
package com.dalvinix.groupchat.view.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShapeImageView extends ImageView {
    /**
     * Display density, read on first draw and shared by every instance.
     */
    private static float density;
    private float cornerRadius = Float.MAX_VALUE;
    private boolean radiusInDp = true;
    private int borderWidth = 1;
    private int normalColor = Color.WHITE;
    private int pressedColor = Color.WHITE;
    private int selectedColor = Color.WHITE;
    /**
     * Set after the first draw; before that, setCorner need not invalidate and the paints still
     * need setting up.
     */
    private boolean initialized;
    private final RectF bounds = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint fillPaint = new Paint();

    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCorner(4.0f, 0, true);
    }

    public final void setCorner(float corner, int border, boolean dp) {
        this.radiusInDp = dp;
        this.cornerRadius = corner;
        this.borderWidth = border;
        if (this.initialized) {
            invalidate();
        }
    }

    public final void setNormalColor(int color) {
        this.normalColor = color;
    }

    public void draw(Canvas canvas) {
        // With no radius and no border, plain ImageView drawing is used.
        if (this.cornerRadius == 0.0f && this.borderWidth == 0) {
            super.draw(canvas);
            return;
        }
        if (!this.initialized) {
            this.maskPaint.setAntiAlias(true);
            this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            this.fillPaint.setAntiAlias(true);
        }
        if (density == 0.0f) {
            density = getContext().getResources().getDisplayMetrics().density;
        }
        int width = getWidth();
        int height = getHeight();
        float x;
        float y;
        if (this.cornerRadius == Float.MAX_VALUE) {
            x = width / 2;
            y = height / 2;
        } else if (this.radiusInDp) {
            // For 5 dp at density 2 this gives a 10 px radius.
            x = this.cornerRadius * density;
            y = this.cornerRadius * density;
        } else {
            x = this.cornerRadius;
            y = this.cornerRadius;
        }
        int borderWidth;
        // The dp flag also scales the border, so 1 dp at density 2 becomes 2 px.
        if (this.radiusInDp) {
            borderWidth = (int) (this.borderWidth * density);
        } else {
            borderWidth = this.borderWidth;
        }
        // The image area is inset by the border on every side.
        this.bounds.set(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
        // The ring fills the full view in the state color. Selected wins over pressed, and every
        // color defaults to white.
        if (borderWidth > 0) {
            int color = this.normalColor;
            if (isSelected()) {
                color = this.selectedColor;
            } else if (isPressed()) {
                color = this.pressedColor;
            }
            this.fillPaint.setColor(color);
            canvas.drawRoundRect(new RectF(0.0f, 0.0f, width, height), x, y, this.fillPaint);
        }
        canvas.saveLayer(this.bounds, this.fillPaint, Canvas.ALL_SAVE_FLAG);
        this.fillPaint.setColor(Color.WHITE);
        // The radii are clamped to the inset size, so an ellipse radius never exceeds the image
        // area.
        canvas.drawRoundRect(this.bounds, Math.min(x, this.bounds.width()), Math.min(y, this.bounds.height()), this.fillPaint);
        // The second layer composites with SRC_IN and keeps the image only where the white shape
        // was drawn; the two restores merge the layers back in order.
        canvas.saveLayer(this.bounds, this.maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
        this.initialized = true;
    }
}
