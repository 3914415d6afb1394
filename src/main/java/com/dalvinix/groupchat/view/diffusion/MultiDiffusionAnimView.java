/*
 * Draws three concentric rings that spread from a centre and fade out. The rings are staggered, so
 * a new one starts as the one before it thins. Each onDraw posts a delayed message to
 * MultiDiffusionAnimViewHandler, which invalidates the view and brings the next onDraw. The centre
 * comes from setCenter or, while still 0, from half the measured size. start() and stop() only
 * toggle whether the rings are drawn.
 */
package com.dalvinix.groupchat.view.diffusion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.dalvinix.groupchat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图标替换声音强度时扩散效果
 */
public class MultiDiffusionAnimView extends View {
	private Paint fillPaint;
	private Paint paintA;
	private Paint paintB;
	private Paint paintC;
	private Handler handler = new MultiDiffusionAnimViewHandler(this);
	private float centerX;
	private float centerY;
	private boolean stopped;
	private float radiusA;
	private float radiusB;
	private float radiusC;
	private float step;
	/**
	 * The radius each ring resets to. setCenter sets it to 0.
	 */
	private int offset;

	/**
	 * Opacities count down from 255 by 1.8 a frame. A value of exactly 255 also marks a ring that
	 * has not started.
	 */
	private float alphaA = 255f;
	private float alphaB = 255f;
	private float alphaC = 255f;

	public MultiDiffusionAnimView(Context context) {
		this(context, null);
	}

	public MultiDiffusionAnimView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDiffusionAnimView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		paintA = new Paint();
		paintB = new Paint();
		paintC = new Paint();

		List<Paint> paints = new ArrayList<Paint>();
		paints.add(paintA);
		paints.add(paintB);
		paints.add(paintC);

		for (int i = 0; i < paints.size(); i++) {
			paints.get(i).setColor(
					context.getResources()
							.getColor(R.color.default_color));
			paints.get(i).setStyle(Style.STROKE);
			paints.get(i).setAntiAlias(true);
			paints.get(i).setStrokeWidth(
					getResources().getDimension(R.dimen.voice_paint_width));
		}

		fillPaint = new Paint();
		fillPaint.setColor(context.getResources()
				.getColor(R.color.default_color));
		fillPaint.setStyle(Style.FILL);
		fillPaint.setAlpha(100);
		fillPaint.setAntiAlias(true);

		float density = context.getResources().getDisplayMetrics().density;
		// At density 2, step is 2.2 px. A ring fades past 0 after 142 frames (255 / 1.8 = 141.7),
		// about 2.8 s at 20 ms a frame, and reaches about 312 px.
		step = 1.1f * density;
	}

	/**
	 * 开始
	 */
	public final void start() {
		stopped = false;
		invalidate();
	}

	/**
	 * 设置中心
	 * 
	 * @param centerX
	 *            x
	 * @param centerY
	 *            y
	 */
	public final void setCenter(int centerX, int centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
		offset = 0;
		// The rings snap to the offset only while radiusC is still 0, that is, on the first call.
		// Later calls move the centre without restarting rings already spreading.
		if (radiusC == 0) {
			radiusC = offset;
			radiusB = offset;
			radiusA = offset;
		}
	}

	/**
	 * 停止
	 */
	public final void stop() {
		// Only the flag changes. onDraw keeps posting messages, so start() later resumes the rings
		// from their stored radii and opacities.
		stopped = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This is queued before the stopped check, so the 20 ms invalidate loop keeps running
		// while stopped.
		handler.sendEmptyMessageDelayed(0, 20);
		if (!stopped) {

			// Any ring that has faded out restarts at the offset with full opacity.
			if (alphaC <= 0f) {
				alphaC = 255f;
				radiusC = offset;
			}

			if (alphaB <= 0f) {
				alphaB = 255f;
				radiusB = offset;
			}

			if (alphaA <= 0f) {
				alphaA = 255f;
				radiusA = offset;
			}

			radiusC += step;
			alphaC -= 1.8f;

			RectF rectF3 = new RectF(centerX - radiusC, centerY - radiusC,
					centerX + radiusC, centerY + radiusC);
			paintC.setAlpha((int) alphaC);
			canvas.drawArc(rectF3, 360, 360, true, paintC);

			// Ring B starts once C falls below 170. C reaches 168.6 on its 48th frame, so B trails
			// C by 47 frames. After that, B's alpha is no longer 255, so B keeps going on its own.
			if (alphaC < 170f || alphaB != 255f) {
				radiusB += step;
				alphaB -= 1.8f;

				RectF rectF2 = new RectF(centerX - radiusB, centerY - radiusB,
						centerX + radiusB, centerY + radiusB);
				paintB.setAlpha((int) alphaB);
				canvas.drawArc(rectF2, 360, 360, true, paintB);
			}

			// Ring A starts once C falls below 85, which first holds at C's 95th frame. So A
			// trails C by 94 frames, and the three rings sit about a third of a cycle apart.
			if (alphaC < 85f || alphaA != 255f) {
				radiusA += step;
				alphaA -= 1.8f;
				RectF rectF1 = new RectF(centerX - radiusA, centerY - radiusA,
						centerX + radiusA, centerY + radiusA);

				paintA.setAlpha((int) alphaA);
				canvas.drawArc(rectF1, 360, 360, true, paintA);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This fills in a centre only while none is set. The size comes from the last layout pass,
		// so it is 0 on the first measure, and the check repeats until a real size appears.
		if (centerX == 0) {
			centerX = getWidth() / 2;
			centerY = getHeight() / 2;
		}
	}

}
