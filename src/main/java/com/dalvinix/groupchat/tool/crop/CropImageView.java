/*
 * Image view that hosts crop highlight rectangles over a zoomable image and keeps each highlight's
 * matrix in step with the image matrix whenever the view pans, zooms or lays out. A touch that
 * hits a highlight moves or resizes it; on release the view zooms so that highlight fills part of
 * the screen, then pans to keep it inside the view. Touches are ignored while the owning activity
 * reports it is processing, and the activity field must hold a CropImageActivity before any touch
 * arrives, since onTouchEvent casts it.
 */
package com.dalvinix.groupchat.tool.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends ImageViewTouchBase {
	/**
	 * Every highlight drawn over the image and kept aligned with its matrix.
	 */
	ArrayList<CropHighlightView> highlights;
	/**
	 * Highlight being dragged during the current gesture, or null if the touch hit none.
	 */
	CropHighlightView activeHighlight;
	Context activity;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		highlights = new ArrayList<CropHighlightView>();
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		highlights = new ArrayList<CropHighlightView>();
	}

	public CropImageView(Context context) {
		super(context);
		highlights = new ArrayList<CropHighlightView>();
	}

	private void keepInBounds(CropHighlightView hv) {
		// Left or top overflow takes precedence over right or bottom; e.g. a rect 20 px left of
		// the view pans by +20.
		Rect r = hv.drawRect;

		int panDeltaX1 = Math.max(0, this.getLeft() - r.left);
		int panDeltaX2 = Math.min(0, this.getRight() - r.right);

		int panDeltaY1 = Math.max(0, this.getTop() - r.top);
		int panDeltaY2 = Math.min(0, this.getBottom() - r.bottom);

		int panDeltaX = panDeltaX1 != 0 ? panDeltaX1 : panDeltaX2;
		int panDeltaY = panDeltaY1 != 0 ? panDeltaY1 : panDeltaY2;

		if (panDeltaX != 0 || panDeltaY != 0)
			panBy(panDeltaX, panDeltaY);
	}

	private void zoomToRect(CropHighlightView hv) {
		Rect highlightRect = hv.drawRect;

		float rectWidth = highlightRect.width();
		float rectHeight = highlightRect.height();

		float viewWidth = this.getWidth();
		float viewHeight = this.getHeight();

		// Fit the highlight in the view, then use 60% of that; e.g. view 1000x800 and rect 500x200
		// give min(2, 4) × 0.6 = 1.2 times the current scale.
		float desiredScale = Math.min(viewWidth / rectWidth, viewHeight / rectHeight);
		desiredScale *= 0.6F;

		float newScale = getScale() * desiredScale;
		// Never zooms out below scale 1.
		newScale = Math.max(1F, newScale);

		// 缩放变化超过10%时才以高亮区域中心重新缩放
		if (Math.abs(newScale - getScale()) / newScale > 0.1) {
			float[] coord = new float[] { hv.cropRect.centerX(), hv.cropRect.centerY() };
			this.getImageViewMatrix().mapPoints(coord);
			this.zoomToPoint(newScale, coord[0], coord[1]);
		}

		keepInBounds(hv);
	}

	@Override
	protected final void postTranslate(float dx, float dy) {
		super.postTranslate(dx, dy);
		for (CropHighlightView hv : highlights) {
			Matrix matrix = hv.matrix;
			// Highlights shift by the same delta as the image so they stay over the same pixels.
			matrix.postTranslate(dx, dy);
			hv.invalidate();
		}
	}

	@Override
	protected final void zoomTo(float levelDiff, float centerX, float centerY) {
		super.zoomTo(levelDiff, centerX, centerY);

		for (CropHighlightView hv : highlights) {
			// Zoom replaces each highlight's matrix with the image's full matrix.
			hv.matrix.set(this.getImageViewMatrix());
			hv.invalidate();
		}
	}

	public final void addHighlight(CropHighlightView hv) {
		highlights.add(hv);
		this.invalidate();
	}

	/**
	 * Hit code from ACTION_DOWN, reused for every later move in the gesture.
	 */
	private int hitMode;
	/**
	 * Coordinates of the previous event, so each move passes only the step since then.
	 */
	private float lastX;
	private float lastY;

	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// Returning false while processing drops the whole gesture.
		if (((CropImageActivity)activity).isProcessing()) { return false; }

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			for (CropHighlightView hw : highlights) {
				int hit = hw.getHit(event.getX(), event.getY());
				// 1: 未命中该高亮区域
				if (hit != CropHighlightView.GROW_NONE) {
					hitMode = hit;
					activeHighlight = hw;
					lastX = event.getX();
					lastY = event.getY();
					// 32: 命中区域内部，整体移动
					hw.setMode((hit == CropHighlightView.MOVE) ? ModifyMode.Move : ModifyMode.Grow);
					// Only the first highlight hit takes the gesture.
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (activeHighlight != null) {
				zoomToRect(activeHighlight);
				activeHighlight.setMode(ModifyMode.None);
			}
			activeHighlight = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (activeHighlight != null) {
				// A move with no active highlight changes nothing.
				activeHighlight.handleMotion(hitMode, event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();

				keepInBounds(activeHighlight);
			}
			break;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The image is recentred after every release, and during a drag only at scale 1.
			center();
			break;
		case MotionEvent.ACTION_MOVE:
			if (getScale() == 1) {
				center();
			}
			break;
		}

		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Without a bitmap there is no image matrix to follow, so highlights are left unchanged.
		if (CropBitmapHolder.getBitmap() != null) {

			for (CropHighlightView hv : highlights) {
				hv.matrix.set(this.getImageViewMatrix());

				hv.invalidate();
				if (hv.hasFocus()) {
					// Only the focused highlight triggers a zoom to fit it after layout.
					zoomToRect(hv);
				}
			}
		} else {
			return;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (CropHighlightView hw : highlights) {
			// Drawn after the image so highlights appear on top.
			hw.draw(canvas);
		}
	}

}
