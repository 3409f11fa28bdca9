/*
 * Draws a horizontal temperature scale in three colored thirds: blue, green and red. It has 30
 * alternating tick marks, a triangular pointer at mLevel, and the low and high fever thresholds
 * with their unit at the one-third and two-thirds marks. The thresholds and the unit come from
 * SpUtil preferences, both in the constructor and on each refresh. refresh maps a temperature onto
 * pointer positions 1 to 29, where 10 and 20 line up with the two threshold labels, and then
 * redraws.
 */
package com.valredor.thermometer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.SpUtil;

public class HomeTemperatureScale extends View
{
	private Paint mPaint;

	private Context mContext;

	private float mLevel = 15; // 指向标的位置1-29, 中间线左右各5等分

	private float mLowFever;
	
	private float mHighFever;
	
	private String mUnit;
	
	public HomeTemperatureScale(Context context)
	{
		this(context, null);
	}

	public HomeTemperatureScale(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint = new Paint();
		mContext = context;
		
		mLowFever = SpUtil.getFloatSp(context, SpUtil.KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE);
		mHighFever = SpUtil.getFloatSp(context, SpUtil.KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE);
		// A stored low threshold of 0 is treated as unset. Defaults are written and both values
		// are read again.
		if(mLowFever == 0){
			SpUtil.resetDefaultTempValue(context);
			mLowFever = SpUtil.getFloatSp(context, SpUtil.KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE);
			mHighFever = SpUtil.getFloatSp(context, SpUtil.KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE);
		}
		int unit = SpUtil.getIntSp(context, SpUtil.KZY_SHARE_TEMP_UNIT);
		// A stored unit of 0 means Celsius. Any other value means Fahrenheit, and the labels are
		// converted as refresh converts them.
		if(unit == 0){
			mUnit = "℃";
		}else{
			mUnit = "℉";
			mLowFever = Constants.tempConvert(mLowFever);
			mHighFever = Constants.tempConvert(mHighFever);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.FILL);

		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		float xoff = 0, yoff = 0;
		// Integer division: a height of 100 gives 33. The bar and ticks use the top two thirds,
		// and the pointer hangs below.
		float heightScale = height / 3;
		float lineWidth = 3, lineWidthB = 5;
		// Tick marks stand on this line at two thirds of the height, and the colored bar lies just
		// above it.
		float lineLocation = heightScale * 2;
		int scaleCount = 30;

		//绘制图形背景
		mPaint.setColor(Color.rgb(245, 245, 245));
		canvas.drawRect(xoff, 0, width, heightScale * 2, mPaint);
		
		//绘制三段色条
		mPaint.setColor(Color.rgb(90, 217, 235));
		// width / 3 is integer division, so with width 300 the segments span 0–100, 100–200 and
		// 200–300.
		xoff = width / 3 * 0;
		canvas.drawRect(xoff, lineLocation + yoff - lineWidth, width / 3, lineLocation + yoff, mPaint);
		mPaint.setColor(Color.rgb(64, 222, 131));
		xoff = width / 3 * 1;
		canvas.drawRect(xoff, lineLocation + yoff - lineWidth, width / 3 * 2, lineLocation + yoff, mPaint);
		mPaint.setColor(Color.rgb(250, 132, 132));
		xoff = width / 3 * 2;
		canvas.drawRect(xoff, lineLocation + yoff - lineWidth, width / 3 * 3, lineLocation + yoff, mPaint);
		
		xoff = 0;
		mPaint.setColor(Color.rgb(90, 217, 235));
		// Ticks start one step in from the left edge. Even i draws a short tick, odd i a
		// full-height one. The color turns green on entering the middle third and red past it.
		// With width 300 the step is 10: i = 9 lands on 100 and i = 19 on 200, both odd, so they
		// get the wider 5-pixel line. That only happens when xoff hits a third exactly.
		for(int i = 0; i < scaleCount; i++){
			xoff += width / scaleCount;
			if(width / 3 <= xoff && xoff <= width / 3 * 2){
				mPaint.setColor(Color.rgb(64, 222, 131));
			}else if(width / 3 * 2 < xoff){
				mPaint.setColor(Color.rgb(250, 132, 132));
			}
			if(i % 2 == 0){
				canvas.drawRect(xoff, lineLocation - heightScale / 2 + yoff, xoff + lineWidth, lineLocation + yoff, mPaint);
			}else{
				if(width / 3 == xoff || xoff == width / 3 * 2){
					canvas.drawRect(xoff, lineLocation - heightScale + yoff, xoff + lineWidthB, lineLocation + yoff, mPaint);
				}else{	
					canvas.drawRect(xoff, lineLocation - heightScale + yoff, xoff + lineWidth, lineLocation + yoff, mPaint);
				}
			}
		}
		
		//绘制指向标
		yoff = width / scaleCount / 3;
		// The pointer takes the color of the third it points into: below 10 is blue, 10 through 20
		// is green, and above 20 is red.
		if(mLevel < 10){
			mPaint.setColor(Color.rgb(90, 217, 235));
		}else if(mLevel >= 10 && mLevel <= 20){
			mPaint.setColor(Color.rgb(64, 222, 131));
		}else{
			mPaint.setColor(Color.rgb(250, 132, 132));
		}
		Path path = new Path();
		// The apex points up at the scale. The base spans one tick step on each side and is 2 *
		// 0.87 steps high, close to an equilateral triangle.
		path.moveTo(width / scaleCount * mLevel, 2 * heightScale + yoff);
		path.lineTo(width / scaleCount * (mLevel + 1), 2 * heightScale + yoff + width / scaleCount * 2 * (float)0.87);
		path.lineTo(width / scaleCount * (mLevel - 1), 2 * heightScale + yoff + width / scaleCount * 2 * (float)0.87);
		path.close();
		canvas.drawPath(path, mPaint);
		
		//逐个绘制文字
		mPaint.setTextSize(heightScale / 1.2f);
		mPaint.setColor(Color.rgb(64, 222, 131));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Line height of the large number font, compared below with the smaller unit font.
		float ff = ((float)Math.ceil(fm.descent - fm.ascent)) + 2; 
		float ww = mPaint.measureText(String.valueOf(mLowFever));
		// Centers the low-threshold number on the one-third mark.
		float xo = width / 3 - ww / 2;
		float yo = heightScale - (float)0.2 * heightScale;
		canvas.drawText(String.valueOf(mLowFever), xo, yo, mPaint);
		
		mPaint.setTextSize(heightScale / 1.5f);
		mPaint.setColor(Color.rgb(153, 153, 153));
		fm = mPaint.getFontMetrics();
		// The unit follows the number directly. It is raised by the difference in line heights and
		// yo is then restored for the next label; a 40-pixel number line and a 30-pixel unit line
		// lift the unit by 10.
		xo += ww;
		yo -= ff - (((float)Math.ceil(fm.descent - fm.ascent)) + 2);
		canvas.drawText(mUnit, xo, yo, mPaint);
		yo += ff - (((float)Math.ceil(fm.descent - fm.ascent)) + 2);
		
		mPaint.setTextSize(heightScale / 1.2f);
		ww = mPaint.measureText(String.valueOf(mHighFever));
		mPaint.setColor(Color.rgb(64, 222, 131));
		fm = mPaint.getFontMetrics();
		ff = ((float)Math.ceil(fm.descent - fm.ascent)) + 2; 
		// Centers the high-threshold number on the two-thirds mark, on the same baseline as the
		// low one.
		xo = width / 3 * 2 - ww / 2;
		canvas.drawText(String.valueOf(mHighFever), xo, yo, mPaint);
		
		mPaint.setTextSize(heightScale / 1.5f);
		mPaint.setColor(Color.rgb(153, 153, 153));
		fm = mPaint.getFontMetrics();
		xo += ww;
		yo -= ff - (((float)Math.ceil(fm.descent - fm.ascent)) + 2);
		canvas.drawText(mUnit, xo, yo, mPaint);
		yo += ff - (((float)Math.ceil(fm.descent - fm.ascent)) + 2);
		
	}

	public void refresh(float level)//指向标位置
	{
		mLowFever = SpUtil.getFloatSp(mContext, SpUtil.KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE);
		mHighFever = SpUtil.getFloatSp(mContext, SpUtil.KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE);
		// The span between thresholds covers 10 pointer positions. With low 37.5 and high 38.5,
		// each position is 0.1 degrees.
		float singleScale = (mHighFever - mLowFever) / 10;
		// A level of 0 or below leaves the pointer where it was, but labels and unit are still
		// reloaded.
		if(level > 0f){
			if (level < mLowFever)
	        {
	            // Below the low threshold the pointer counts back from 10. A level of 37.0 gives
	            // 10 - 0.5 / 0.1 = 5.
	            mLevel = 10 - (mLowFever - level) / singleScale;
	        }
	        else if ((level <= (mHighFever)) && (level >= (mLowFever)))
	        {
	        	// Inside the range: 38.0 gives 380 - 375 + 10 = 15, the middle of the scale.
	        	mLevel = (level / singleScale) - (mLowFever / singleScale) + 10;
	        }
	        else
	        {
	            // Above the high threshold it counts on from 20. A level of 39.0 gives 390 - 385 +
	            // 20 = 25.
	            mLevel = (level / singleScale) - (mHighFever / singleScale) + 20;
	        }
		}
		
		int unit = SpUtil.getIntSp(mContext, SpUtil.KZY_SHARE_TEMP_UNIT);
		if(unit == 0){
			mUnit = "℃";
		}else{
			mUnit = "℉";
			// Converted only after mLevel is computed, so level is compared in stored units while
			// the labels show the chosen unit.
			mLowFever = Constants.tempConvert(mLowFever);
			mHighFever = Constants.tempConvert(mHighFever);
		}
		// Keeps the pointer on the scale: 42.0 would give 420 - 385 + 20 = 55 and is held at 29.
		if(mLevel > 29)
		{
			mLevel = 29;
		}
		else if(mLevel < 1)
		{
			mLevel = 1;
		}
		invalidate();
	}
}
