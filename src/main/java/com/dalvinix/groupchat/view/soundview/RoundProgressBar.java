/*
 * Draws a circular progress ring: a full circle in the circle colour and, over it, a clockwise arc
 * in the arc colour whose angle is 360 times progress divided by max. Colours, stroke width and
 * max come from styled attributes read once in the constructor, and setProgress clamps the value
 * to max and schedules a redraw that may be requested from any thread.
 */
package com.dalvinix.groupchat.view.soundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvinix.groupchat.StyleableAttrs;
import com.dalvinix.groupchat.util.Logger;

/**
 * 圆形进度条
 */
public class RoundProgressBar extends View {
	/**
	 * Reused across onDraw calls; each draw sets colour and stroke before use.
	 */
	private Paint      paint = new Paint();
	/**
	 * 绘制的颜色与大小
	 */
	private int        circleColor;
	private int        arcColor;
	private int        defaultColor;
	private float textSize;
	private float strokeWidth;

	/**
	 * 进度最大值
	 */
	private int        max;

	/**
	 * 原始进度（从界面传下来的）
	 */
	private int        rawProgress;

	/**
	 * 实际使用进度（不超过最大值）
	 */
	private int        progress;

	/**
	 * 用角度来表示当前进度
	 */
	private int        sweepAngle;

	/**
	 * 圆角绘制
	 */
	private boolean    isRoundCap;

	/**
	 * 填充的样式
	 */
	private int        style;

	private boolean    isStarted = false ;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		/**
		 * 获取自定义属性
		 */
		TypedArray attr = context.obtainStyledAttributes(attrs, StyleableAttrs.roundProgressBar) ;
        // 内圆颜色
		circleColor = attr.getColor(0, Color.TRANSPARENT) ;
        // 进度条颜色
		arcColor = attr.getColor(1, Color.TRANSPARENT) ;
        // 默认颜色
		defaultColor = attr.getColor(3, Color.GREEN) ;
        // 内圆宽度
		strokeWidth = attr.getDimension(2, 4) ;
        // 文字大小
		textSize = attr.getDimension(4, 15) ;
        // 进度最大值
		max = attr.getInteger(5, 100) ;
        // 显示圆角
		isRoundCap = attr.getBoolean(6, false) ;
        // 填充样式
		style = attr.getInt(7, 0) ;

		attr.recycle() ;
	}

	public final synchronized int getMax() {
		return max ;
	}

	/**
	 * Negative values are rejected; zero is accepted, and onDraw then catches the division error.
	 */
	public final synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0") ;
		}
		this.max = max ;
	}

	/**
	 * 设置进度，超过最大值时取最大值
	 * @param progress
	 */
	public final synchronized void setProgress(int progress) {
		Logger.logDebug(null, " setProgress ： " + progress + "   " + rawProgress + "   " + max) ;
        this.rawProgress = progress ;
		// Values above max are clamped, e.g. 150 with max 100 is drawn as 100, while rawProgress
		// keeps the unclamped 150.
		progress = progress > max ? max : progress ;

		if (progress <= max) {
			this.progress = progress ;
            // postInvalidate lets this be called from a non-UI thread.
            postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas) ;

		/**
		 * 圆心坐标
		 */
		int centerX = this.getWidth() / 2 ;
		// Uses the horizontal centre for both axes, so the ring fits only when the height is at
		// least the width.
		int centerY = centerX ;
		// Pulled in by half the stroke so the stroke stays inside the view; a 100 px wide view
		// with a 4 px stroke gives centre 50 and radius 48.
		int radius  = (int)(centerX - (strokeWidth / 2)) ; // 圆半径

		/**
		 * 绘制内圆
		 */
		paint.setColor(circleColor) ;
		paint.setStrokeWidth(strokeWidth) ;
		paint.setStyle(Paint.Style.STROKE) ;
		paint.setAntiAlias(true) ;
		canvas.drawCircle(centerX, centerY, radius, paint) ;

		/**
		 * 圆弧的四边形
		 */
		paint.setStrokeWidth(strokeWidth) ;
		paint.setColor(arcColor) ;
        RectF roundRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		/**
		 * 绘制进度圆弧
		 */
        try {
            // Integer math multiplies first: progress 30 of max 120 gives 10800 / 120 = 90
            // degrees. If max is 0 the division throws, the catch prints it, and the previous
            // sweepAngle is drawn.
            sweepAngle = 360 * progress/max;
        } catch(Exception e) {
            e.printStackTrace() ;
        }

        Logger.logDebug(null, " onDraw ： " + sweepAngle) ;
        // A start angle of -90 puts the arc's start at twelve o'clock, and it sweeps clockwise.
        canvas.drawArc(roundRect, -90, sweepAngle, false, paint);
		// When the ring is full, rawProgress is reset to 0.
		if (sweepAngle == 360) {
			this.rawProgress = 0 ;
		}
	}
}
