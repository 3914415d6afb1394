/*
 * Fills a triangle that points down and spans the view: its base is the top edge and its tip is
 * the middle of the bottom edge, drawn in a fixed semi-transparent colour.
 */
package com.dalvinix.groupchat.view.emoticons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 多图标时画三角的视图
 */
public class OperateIndicateView extends View {

	private Paint paint;

	public OperateIndicateView(Context context) {
		this(context, null);
	}

	public OperateIndicateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OperateIndicateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setStyle(Style.FILL);
		// The string is in #AARRGGBB form, so its first two hex digits set the alpha.
		paint.setColor(Color.parseColor("#9A3598db"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The path is rebuilt on every draw from the current size. A 40 by 20 view gets corners
		// (0,0), (20,20) and (40,0).
		Path path = new Path(); // 创建Path
		path.moveTo(0, 0); // 此点为多边形的起点
		path.lineTo(getWidth() / 2, getHeight());
		path.lineTo(getWidth(), 0);
		path.lineTo(0, 0); // 封闭到起点

		canvas.drawPath(path, paint);
	}
}
