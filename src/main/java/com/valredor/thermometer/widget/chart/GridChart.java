/*
 * Draws a chart grid and the touch feedback shared by its subclasses. onDraw first works out the
 * data rectangle from the font sizes and the widest Y title. It then draws the border, horizontal
 * lines with titles, vertical lines, axes and date labels. Next it calls drawData, which
 * subclasses override and which uses stickX and valueY to place points. Touches set touchX, touchY
 * and selected. The next onDraw uses them to draw crosshair lines and a value tip over the
 * selected day.
 */
package com.valredor.thermometer.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * 网格图基类：边框、坐标轴、纬线(Y刻度)、经线、刻度文字，以及每天一个数据点的数据、取值范围和点击提示框。
 * latitudeNum 条纬线从 minValue 到 maxValue 均匀分布，axisYTitles 自下而上每条一个。
 */
public class GridChart extends View {

	/** 日期占位值，不显示日期 **/
	private static final int NO_DATE = 20150000;

	private int backgroudColor = Color.WHITE;
	private int borderColor = Color.GRAY;
	private int axisXColor = Color.GRAY;
	private int axisYColor = Color.GRAY;
	private int latitudeColor = Color.LTGRAY;
	private int longitudeColor = Color.LTGRAY;
	private int latitudeFontColor = Color.GRAY;
	private int longtitudeFontColor = Color.BLACK;
	private int latitudeFontSize;
	private int longtitudeFontSize;
	private int mTipFontSize;
	private float axisMarginTop = 5;
	private float axisMarginRight = 1;
	/**
	 * Horizontal lines span dataBottom to dataTop inclusive; fewer than 2 draws none, and no Y
	 * titles either.
	 */
	private int latitudeNum = 4;
	/**
	 * Vertical lines sit at the centres of longtitudeNum equal slots, independent of
	 * maxStickDataNum.
	 */
	private int longtitudeNum = 4;
	private boolean displayAxisXTitle = true;
	private boolean displayAxisYTitle = true;
	private boolean displayLatitude = true;
	private boolean displayLongitude = true;
	private boolean displayCrossXOnTouch;
	private boolean displayCrossYOnTouch;
	private List<String> axisYTitles;

	/**
	 * Only the first maxStickDataNum entries are drawn.
	 */
	protected List<StickEntity> stickData;
	protected int maxStickDataNum = 7;
	/**
	 * Values are mapped linearly between minValue (dataBottom) and maxValue (dataTop).
	 */
	protected float maxValue = 100;
	protected float minValue = 0;
	protected int stickFillColor = Color.RED;
	protected boolean tipIsInteger;
	private Drawable tipsBackground;
	/**
	 * Parsed as a float when the tip is drawn. A tip value equal to it shows tipSpecialText
	 * instead of the number.
	 */
	private String tipSpeciallyTreatedValue;
	private String tipSpecialText;

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 数据区域 **/
	protected float dataLeft, dataTop, dataRight, dataBottom;
	/**
	 * touchX of -1 means no finger down; selected of -1 means no tip.
	 */
	private float touchX = -1, touchY;
	private int selected = -1;

	public GridChart(Context context) {
		this(context, null);
	}

	public GridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts sp to pixels: 12 sp at a scaledDensity of 2 gives 24 px.
		float sp = getResources().getDisplayMetrics().scaledDensity;
		latitudeFontSize = longtitudeFontSize = (int) (12 * sp);
		mTipFontSize = (int) (14 * sp);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroudColor);
		paint.setTextSize(latitudeFontSize);
		float labelWidth = 0;
		if (displayAxisYTitle && axisYTitles != null) {
			for (String s : axisYTitles) {
				labelWidth = Math.max(labelWidth, paint.measureText(s));
			}
		}
		float gap = latitudeFontSize / 3f;
		// The data area starts after the widest Y title plus a gap. A 40 px title with a 24 px
		// font gives gap 8 and dataLeft 49.
		dataLeft = labelWidth + gap + 1;
		dataTop = axisMarginTop;
		dataRight = getWidth() - axisMarginRight;
		// Leaves 1.6 font heights under the data for the date labels: 38.4 px for a 24 px font.
		dataBottom = getHeight() - (displayAxisXTitle ? longtitudeFontSize * 1.6f : 1);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		// Drawn one pixel short so the right and bottom strokes stay inside the view.
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
		paint.setStyle(Paint.Style.FILL);

		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < latitudeNum && latitudeNum > 1; i++) {
			float y = dataBottom - i * (dataBottom - dataTop) / (latitudeNum - 1);
			if (displayLatitude) {
				paint.setColor(latitudeColor);
				canvas.drawLine(dataLeft, y, dataRight, y, paint);
			}
			if (displayAxisYTitle && axisYTitles != null && i < axisYTitles.size()) {
				paint.setColor(latitudeFontColor);
				// Right-aligned a gap left of the axis; adding a third of the font size roughly
				// centres the text on the line.
				canvas.drawText(axisYTitles.get(i), dataLeft - gap, y + latitudeFontSize / 3f, paint);
			}
		}
		if (displayLongitude) {
			paint.setColor(longitudeColor);
			for (int i = 0; i < longtitudeNum; i++) {
				float x = dataLeft + (i + 0.5f) * (dataRight - dataLeft) / longtitudeNum;
				canvas.drawLine(x, dataTop, x, dataBottom, paint);
			}
		}
		paint.setColor(axisXColor);
		canvas.drawLine(dataLeft, dataBottom, dataRight, dataBottom, paint);
		paint.setColor(axisYColor);
		canvas.drawLine(dataLeft, dataTop, dataLeft, dataBottom, paint);

		if (displayAxisXTitle && stickData != null) {
			paint.setTextSize(longtitudeFontSize);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(longtitudeFontColor);
			for (int i = 0; i < dataCount(); i++) {
				int date = stickData.get(i).getDate();
				// Entries holding the placeholder date get no label.
				if (date != NO_DATE) {
					// Takes the month and day digits of a yyyyMMdd value and prints them as MM/dd.
					String text = String.format("%02d/%02d", date / 100 % 100, date % 100);
					canvas.drawText(text, stickX(i), dataBottom + longtitudeFontSize * 1.2f, paint);
				}
			}
		}

		// Data is drawn over the grid and under the crosshair and tip.
		drawData(canvas);

		if (touchX >= 0) {
			if (displayCrossXOnTouch) {
				paint.setColor(longitudeColor);
				canvas.drawLine(touchX, dataTop, touchX, dataBottom, paint);
			}
			if (displayCrossYOnTouch) {
				paint.setColor(latitudeColor);
				canvas.drawLine(dataLeft, touchY, dataRight, touchY, paint);
			}
		}
		// Bounds-checked because dataCount can shrink after a selection was made, for example
		// through setMaxStickDataNum.
		if (selected >= 0 && selected < dataCount()) {
			drawTip(canvas, stickData.get(selected).getHigh(), stickX(selected));
		}
	}

	/** 子类画柱子或折线 **/
	protected void drawData(Canvas canvas) {
	}

	protected int dataCount() {
		// Capped by maxStickDataNum, so extra entries are ignored and a null list counts as empty.
		return stickData == null ? 0 : Math.min(stickData.size(), maxStickDataNum);
	}

	protected float slotWidth() {
		// Divides by the maximum count rather than the data size, so fewer entries leave empty
		// slots on the right. Width 700 over 7 gives 100.
		return (dataRight - dataLeft) / maxStickDataNum;
	}

	protected float stickX(int index) {
		// Centre of slot index: with slot width 100, index 2 is at dataLeft + 250.
		return dataLeft + (index + 0.5f) * slotWidth();
	}

	/** 数值对应的 Y 坐标，超出 [minValue, maxValue] 的按边界画 **/
	protected float valueY(double value) {
		// An empty or inverted range puts every value on the bottom line instead of dividing by
		// zero.
		if (maxValue <= minValue) {
			return dataBottom;
		}
		double v = Math.max(minValue, Math.min(maxValue, value));
		// With min 35, max 42, dataTop 5 and dataBottom 305, the value 38.5 maps to 305 -
		// 3.5/7*300 = 155.
		return (float) (dataBottom - (v - minValue) / (maxValue - minValue) * (dataBottom - dataTop));
	}

	private String tipText(double value) {
		// The comparison is done as floats, and tipSpeciallyTreatedValue must parse as a number or
		// drawing the tip throws.
		if (tipSpeciallyTreatedValue != null && tipSpecialText != null
				&& (float) value == Float.parseFloat(tipSpeciallyTreatedValue)) {
			return tipSpecialText;
		}
		// Integer mode rounds 36.6 to 37. Otherwise one decimal is kept: 36.66 becomes 36.7.
		return tipIsInteger ? String.valueOf(Math.round(value)) : String.valueOf(Math.round(value * 10) / 10.0);
	}

	private void drawTip(Canvas canvas, double value, float x) {
		String text = tipText(value);
		paint.setTextSize(mTipFontSize);
		paint.setTextAlign(Paint.Align.CENTER);
		float pad = mTipFontSize / 3f;
		float w = paint.measureText(text) + 2 * pad;
		float h = mTipFontSize + 2 * pad;
		// The box is centred on the slot but kept within the view's width.
		float left = Math.max(0, Math.min(getWidth() - w, x - w / 2));
		// The box sits just above the value's point, but never so high that its top goes above the
		// view.
		float bottom = Math.max(h, valueY(value) - pad);
		if (tipsBackground != null) {
			tipsBackground.setBounds((int) left, (int) (bottom - h), (int) (left + w), (int) bottom);
			tipsBackground.draw(canvas);
		}
		// White text on the background drawable; without a background, the text uses the data
		// colour.
		paint.setColor(tipsBackground != null ? Color.WHITE : stickFillColor);
		// Subtracting half of ascent plus descent puts the text's vertical centre at the box's
		// centre.
		canvas.drawText(text, left + w / 2, bottom - h / 2 - (paint.ascent() + paint.descent()) / 2, paint);
	}

	/** 点中某天时显示该天数值的提示框 **/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Lifting or cancelling hides the crosshair but leaves selected as it is, so the tip stays
		// shown.
		touchX = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? -1 : event.getX();
		touchY = event.getY();
		if (touchX >= 0 && slotWidth() > 0) {
			// Slot under the finger: touchX at dataLeft+250 with 100 px slots gives 2. A touch
			// left of the data gives a negative index, which onDraw treats as no selection.
			int i = (int) Math.floor((touchX - dataLeft) / slotWidth());
			selected = i < dataCount() ? i : -1;
		}
		invalidate();
		// Returning true keeps the following move and up events coming so the selection tracks the
		// finger.
		return true;
	}

	public void setAxisYTitles(List<String> axisYTitles) {
		// Like every setter here except setStickData, this one does not invalidate; the change
		// shows on the next draw.
		this.axisYTitles = axisYTitles;
	}

	public void setStickData(List<StickEntity> stickData) {
		this.stickData = stickData;
		// The old selection may not exist in the new data.
		selected = -1;
		invalidate();
	}

	public void setBackgroudColor(int backgroudColor) {
		this.backgroudColor = backgroudColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setLongtitudeFontColor(int longtitudeFontColor) {
		this.longtitudeFontColor = longtitudeFontColor;
	}

	public void setLatitudeFontSize(int latitudeFontSize) {
		this.latitudeFontSize = latitudeFontSize;
	}

	public void setLongtitudeFontSize(int longtitudeFontSize) {
		this.longtitudeFontSize = longtitudeFontSize;
	}

	public void setmTipFontSize(int mTipFontSize) {
		this.mTipFontSize = mTipFontSize;
	}

	public void setAxisMarginTop(float axisMarginTop) {
		this.axisMarginTop = axisMarginTop;
	}

	public void setAxisMarginRight(float axisMarginRight) {
		this.axisMarginRight = axisMarginRight;
	}

	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
	}

	public void setLongtitudeNum(int longtitudeNum) {
		this.longtitudeNum = longtitudeNum;
	}

	public void setDisplayAxisXTitle(boolean displayAxisXTitle) {
		this.displayAxisXTitle = displayAxisXTitle;
	}

	public void setDisplayAxisYTitle(boolean displayAxisYTitle) {
		this.displayAxisYTitle = displayAxisYTitle;
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
	}

	public void setDisplayCrossXOnTouch(boolean displayCrossXOnTouch) {
		this.displayCrossXOnTouch = displayCrossXOnTouch;
	}

	public void setDisplayCrossYOnTouch(boolean displayCrossYOnTouch) {
		this.displayCrossYOnTouch = displayCrossYOnTouch;
	}

	public void setMaxStickDataNum(int maxStickDataNum) {
		// Sets both how many entries are drawn and how many slots the width is split into.
		this.maxStickDataNum = maxStickDataNum;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	public void setStickFillColor(int stickFillColor) {
		this.stickFillColor = stickFillColor;
	}

	public void setTipsBackground(int resId) {
		this.tipsBackground = getResources().getDrawable(resId);
	}

	public void setTipSpeciallyTreatedValue(String tipSpeciallyTreatedValue) {
		this.tipSpeciallyTreatedValue = tipSpeciallyTreatedValue;
	}

	public void setTipSpecialText(String tipSpecialText) {
		this.tipSpecialText = tipSpecialText;
	}
}
