/*
 * Line chart over GridChart's grid. It places each day's high value with stickX and valueY, draws
 * a dot there, and joins it to the previous day's dot.
 */
package com.valredor.thermometer.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 折线图：每天的 high 值为一个点，相邻两天用 stickFillColor 的线连接
 */
public class XLineChart extends GridChart {

	public XLineChart(Context context) {
		super(context);
	}

	public XLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawData(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		paint.setColor(stickFillColor);
		paint.setStrokeWidth(2 * density);
		// Holds the previous point. The first point has none, so no line is drawn to it.
		float lastX = 0, lastY = 0;
		for (int i = 0; i < dataCount(); i++) {
			float x = stickX(i);
			float y = valueY(stickData.get(i).getHigh());
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			// Drawn filled, because GridChart's onDraw leaves the shared paint in FILL style.
			canvas.drawCircle(x, y, 3 * density, paint);
			lastX = x;
			lastY = y;
		}
		// The paint is shared with GridChart's grid and text drawing, so the stroke width is
		// reset.
		paint.setStrokeWidth(0);
	}
}
