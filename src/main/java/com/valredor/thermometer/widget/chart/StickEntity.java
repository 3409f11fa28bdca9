/*
 * Data holder with no checks of its own. GridChart reads high for tips and date for labels, and
 * the subclasses read high and low.
 */
package com.valredor.thermometer.widget.chart;

/**
 * 柱状图的一根柱子：当天的最高值、最低值和日期 (yyyyMMdd)
 */
public class StickEntity {

	private double high;
	private double low;
	private int date;

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}
}
