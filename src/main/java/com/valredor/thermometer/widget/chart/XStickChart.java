/*
 * Bar chart over GridChart's grid: one bar per day from the low value to the high value, coloured
 * by comparing the high to a threshold.
 */
package com.valredor.thermometer.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 柱状图：每天一根柱子，从 low 画到 high；达到阈值的柱子用 stickFillColor，低于阈值的用正常色
 */
public class XStickChart extends GridChart {

	private static final int NORMAL_STICK_COLOR = Color.rgb(0x8B, 0xC3, 0x4A);

	/**
	 * Defaults to 0, so until it is set every non-negative high uses stickFillColor.
	 */
	private float thresholdValue;

	public XStickChart(Context context) {
		super(context);
	}

	public XStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawData(Canvas canvas) {
		// Despite its name, this is a quarter slot, which makes each bar half a slot wide: 100 px
		// slots give 50 px bars.
		float half = slotWidth() / 4;
		for (int i = 0; i < dataCount(); i++) {
			StickEntity e = stickData.get(i);
			paint.setColor(e.getHigh() >= thresholdValue ? stickFillColor : NORMAL_STICK_COLOR);
			float x = stickX(i);
			// The top edge comes from high and the bottom from low; both are clamped to the chart
			// range by valueY.
			canvas.drawRect(x - half, valueY(e.getHigh()), x + half, valueY(e.getLow()), paint);
		}
	}

	public void setThresholdValue(float thresholdValue) {
		this.thresholdValue = thresholdValue;
	}

	/**
	 * Controls whether GridChart rounds the tip to a whole number.
	 */
	public void setTipIsInteger(boolean tipIsInteger) {
		this.tipIsInteger = tipIsInteger;
	}
}
