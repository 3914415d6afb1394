/*
 * Draws one pulsing sound indicator: a filled disc whose radius is set from the latest level and
 * then shrinks one pixel a frame, plus a ring that grows from a base radius while fading, then
 * restarts. The redraws drive themselves: each running onDraw posts a message to
 * DiffusionAnimViewHandler, which invalidates the view and so brings the next onDraw. Nothing is
 * painted until setCenter supplies a non-zero centre. start() clears the stopped flag and asks for
 * a frame.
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
import com.dalvinix.groupchat.util.Logger;

/**
 * 拓播界面的语音播放动画
 */
public class DiffusionAnimView extends View {

	private Paint strokePaint;
	private Paint fillPaint;
	private Handler handler = new DiffusionAnimViewHandler(this);
	/**
	 * Ring opacity, counting down from 170 by step each frame.
	 */
	private float alpha = 170f;
	private int fillRadius;
	private float centerX;
	private float centerY;
	private float radius;
	private float baseRadius;
	private float step;
	private boolean stopped;
	/**
	 * Pixels of disc radius per level unit.
	 */
	private int scale;

	public DiffusionAnimView(Context context) {
		this(context, null);
	}

	public DiffusionAnimView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DiffusionAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 画笔
		strokePaint = new Paint();
		strokePaint.setColor(context.getResources().getColor(
				R.color.diffusion_voice_view_normal_color));
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(getResources().getDimension(
				R.dimen.voice_paint_width));

		fillPaint = new Paint();
		fillPaint.setColor(context.getResources().getColor(
				R.color.diffusion_voice_view_normal_color));
		fillPaint.setStyle(Style.FILL);
		fillPaint.setAntiAlias(true);
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2, step is 3.2, so the ring drops below zero opacity after 54 frames (170 /
		// 3.2 = 53.1). That is about 1.9 s at 35 ms a frame, and the ring grows about 173 px.
		step = 1.6f * density;
		// The cast truncates density before multiplying, so density 1.5 gives 9 and density 2
		// gives 18.
		scale = 9 * (int) density;
	}

	/**
	 * 开始
	 */
	public final void start() {
		stopped = false;
		invalidate();
	}

	/**
	 * 设置等级
	 * 
	 * @param level
	 *            等级
	 */
	public final void setLevel(int level) {
		// Level 3 at density 2 gives a 54 px disc, which onDraw shrinks one pixel a frame. A
		// negative level is clamped to 0 on the next frame.
		fillRadius = scale * level;
		invalidate();
	}

	/**
	 * 设置中央
	 * 
	 * @param centerX
	 *            x
	 * @param centerY
	 *            y
	 * @param initialRadius
	 *            初始半径
	 */
	public final void setCenter(int centerX, int centerY, int initialRadius) {
		Logger.logDebug(null, "invalidate " + centerX + "  " + centerY + "  "
				+ initialRadius);
		this.centerX = centerX;
		this.centerY = centerY;
		// Moves the ring to the new base at once. onDraw also falls back to baseRadius each time a
		// fade cycle ends.
		radius = initialRadius;
		baseRadius = initialRadius;
	}

	/**
	 * 停止
	 */
	public final void stop() {
		// Only the flag changes. Because a stopped onDraw paints nothing, the next redraw leaves
		// the view blank.
		stopped = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!stopped) {
			// Only frames that are not stopped queue the next redraw, about 35 ms later. So stop()
			// ends the loop after at most one more pending message. A redraw asked for elsewhere
			// replaces the queued one, so only one loop runs.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 35);
			// With no centre yet, the frame is skipped but the message above is already queued, so
			// drawing begins on the first tick after setCenter.
			if (centerX == 0 || centerY == 0) {
				return;
			}

			if (alpha <= 0) {
				radius = baseRadius;
				alpha = 170f;
			}

			if (fillRadius > 0) {
				fillRadius--;
			} else {
				fillRadius = 0;
			}
			radius += step;
			alpha -= step;
			// A full 360-degree sweep draws a complete circle.
			RectF centerRect = new RectF(centerX - fillRadius, centerY
					- fillRadius, centerX + fillRadius, centerY + fillRadius);
			canvas.drawArc(centerRect, 360, 360, true,
					fillPaint);

			RectF rect = new RectF(centerX - radius, centerY - radius, centerX
					+ radius, centerY + radius);
			// alpha can go negative on the last frame of a cycle, so it is clamped to 0 before the
			// cast.
			strokePaint.setAlpha((int) (alpha < 0 ? 0 : alpha));
			canvas.drawArc(rect, 360, 360, true, strokePaint);
		}
	}
}
