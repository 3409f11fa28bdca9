/*
 * Draws a temperature widget: three stacked tinted bands (red on top, green in the middle, blue at
 * the bottom) with thin white gaps between them, decorative drop and snowflake bitmaps, ringed
 * markers on the two band boundaries, and a round badge showing the current reading. refresh
 * formats a reading, picks a level from fixed thresholds and asks for a redraw. onDraw then works
 * out one band height from the measured size and passes it to every helper. All helpers share one
 * Paint, so call order matters: each sets the color, alpha or text size it needs, and the next
 * helper inherits whatever is left.
 */
package com.valredor.thermometer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valredor.thermometer.ble.android.R;

import java.text.DecimalFormat;

public class HomeTemperatureView extends View {

	/**
	 * Shared by every drawing helper; fields set on it in one helper carry over to the next.
	 */
	Paint mPaint;
	
	//0表示高温，1表示正常，2表示低温
	int mLevel = 1;
	
	//当前体温的值
	String mTempValue = "-.-";
	
	/**
	 * Constructor used when the view is inflated from a layout; the Paint is created once and
	 * reused on each draw.
	 */
	public HomeTemperatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		// The no-reading placeholder is shown until refresh supplies a reading.
		mTempValue = "-.-";
	}

	/**
	 * Constructor for code; mTempValue and mLevel keep their field initializers.
	 */
	public HomeTemperatureView(Context context) {
		super(context);
		mPaint = new Paint();
	}

	/**
	 * Layout comes from the measured size on each pass, so the bands scale with the view.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.FILL);
		this.setBackgroundColor(Color.TRANSPARENT); 
		
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		float top = 0;
		float left = 0;
		float interval = 2;
		
		float heightSingle = 0;
		// The cast truncates before the division, so heightSingle is always whole; height 300
		// gives (int)296 / 3 = 98.
		heightSingle =  (int) (height - 2 * interval) / 3;
		
		mPaint.setAlpha(50);
		mPaint.setColor(Color.argb(50, 250, 132, 132));
		// With heightSingle 98 the rectangles span 0–98, 98–100, 100–198, 198–200 and 200–296,
		// leaving 2 px unpainted at the bottom.
		canvas.drawRect(left, top + 0 * heightSingle, width / 1, top + heightSingle, mPaint);
		mPaint.setColor(Color.argb(50, 255, 255, 255));
		canvas.drawRect(left, top + 1 * heightSingle, width / 1, top + heightSingle + interval, mPaint);
		mPaint.setColor(Color.argb(50, 64, 222, 131));
		canvas.drawRect(left, top + 1 * heightSingle + interval, width / 1, top + 2 * heightSingle + interval, mPaint);//中间的绿色
		mPaint.setColor(Color.argb(50, 255, 255, 255));
		canvas.drawRect(left, top + 2 * heightSingle + interval, width / 1, top + 2 * heightSingle + interval * 2, mPaint);
		mPaint.setColor(Color.argb(50, 90, 217, 235));
		canvas.drawRect(left, top + 2 * heightSingle + interval * 2, width / 1, top + 3 * heightSingle + interval * 2, mPaint);
		mPaint.setAlpha(100);
		
		initSnowAndSweat(canvas, width, heightSingle);
		
		//画出上下限的时候，使用圆+text就可以了
		initHighAndLowLimit(canvas, width, heightSingle);
		
		//画出当前体温值
		initCurrentTempText(canvas, heightSingle, width);
	}

	/**
	 * Places three drops in the top band and three snowflakes in the bottom band, at fractions of
	 * the width, sized by changeBitmapSize.
	 */
	private void initSnowAndSweat(Canvas canvas, int width, float heightSingle) {
		mPaint.setAlpha(80);
		Bitmap bt = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tempersture_home_shuidi);
		
		bt = changeBitmapSize(bt, heightSingle, 0.5f);
		canvas.drawBitmap(bt, width / (float)8, heightSingle / 10, mPaint);
		
		bt = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tempersture_home_shuidi);
		bt = changeBitmapSize(bt, heightSingle, 0.8f);
		canvas.drawBitmap(bt, width / (float)3, heightSingle / 3 * 2, mPaint);
		
		bt = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tempersture_home_shuidi);
		bt = changeBitmapSize(bt, heightSingle, 1);
		canvas.drawBitmap(bt, width / (float)6 * 4, heightSingle / 10, mPaint);
		
		bt = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tempersture_home_xuehua);
		bt = changeBitmapSize(bt, heightSingle , 1);
		canvas.drawBitmap(bt, width / (float)8, heightSingle / 10 + heightSingle * 2, mPaint);
		
		bt = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tempersture_home_xuehua);
		bt = changeBitmapSize(bt, heightSingle, 0.8f);
		canvas.drawBitmap(bt, width / (float)3, heightSingle / 3 * 2 + heightSingle * 2, mPaint);
		
		bt = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.tempersture_home_xuehua);
		bt = changeBitmapSize(bt, heightSingle, 0.5f);
		canvas.drawBitmap(bt, width / (float)6 * 4, heightSingle / 10 + heightSingle * 2, mPaint);
		mPaint.setAlpha(100);
	}
	
	/**
	 * Scales uniformly, so the aspect ratio is kept.
	 */
	private Bitmap changeBitmapSize(Bitmap bt, float heightSingle, float percent) {
		Matrix matrix = new Matrix();
		float scale = 1;
		if(percent > 1){
			if (heightSingle > bt.getWidth() * percent) {
				scale = percent;
			} else {
				scale = 1;
			}
		}else{
			// When the bitmap is wide, the new width becomes heightSingle * percent; for example,
			// width 200, band 98 and percent 0.5 give 98 <= 100, so the scale is 49 / 200 = 0.245.
			if (heightSingle <= bt.getWidth() * percent) {
				scale = bt.getWidth() / (heightSingle * percent);
				scale = 1 / scale;
			} else {
				// For a narrower bitmap the width is just multiplied by percent, e.g. 50 * 0.8 =
				// 40.
				scale = percent;
			}
		}
		
		matrix.postScale(scale, scale);
		Bitmap newBm = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(),  
                bt.getHeight(), matrix, true); 
		return newBm;
	}

	/**
	 * Each marker is a colored disc of radius r + 3 under a white disc of radius r, centred on a
	 * band boundary at the right edge. With a band of 98, r is 12.25.
	 */
	private void initHighAndLowLimit(Canvas canvas, int width, float heightSingle) {
		
		float topCircleRadius = heightSingle / 8;
		mPaint.setColor(Color.rgb(250, 132, 132));
		canvas.drawCircle(width - topCircleRadius - 1, heightSingle, topCircleRadius + 3, 
				mPaint);
		mPaint.setColor(Color.rgb(90, 217, 235));
		canvas.drawCircle(width - topCircleRadius - 1, heightSingle * 2 - 1, topCircleRadius + 3, 
				mPaint);
		mPaint.setColor(Color.rgb(255, 255, 255));
		canvas.drawCircle(width - topCircleRadius, heightSingle, topCircleRadius, 
				mPaint);
		canvas.drawCircle(width - topCircleRadius, heightSingle * 2, topCircleRadius, 
				mPaint);
		
		//先设置正确的大小，然后再考虑绘制的中心点的位置
		mPaint.setTextSize(topCircleRadius / 2);
		mPaint.setColor(Color.rgb(153, 153, 153));
		Paint.FontMetrics  fontMetrics=mPaint.getFontMetrics();
		float fontTotalHeight =(float) Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 2;
		
		float wordWidth = mPaint.measureText("123.0℃");
		// Simplifies to width - r - wordWidth / 2, which centres the label on the circle's x.
		float fontX = width - 2 * topCircleRadius + (2 * topCircleRadius - wordWidth ) / 2;
		// Adding a third of the font height drops the baseline so the text sits roughly centred on
		// the boundary line.
		float fontY = heightSingle +  fontTotalHeight / 3;
		
		canvas.drawText("123.0℃", fontX, fontY, mPaint);//将文本画到正中间去
		
		float fontY2 = heightSingle * 2 +  fontTotalHeight / 3;
		canvas.drawText("123.0℃", fontX, fontY2, mPaint);
	}

	private void initCurrentTempText(Canvas canvas, float heightSingle, int width) {
		Bitmap bpCirlce = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.temperature_home_round);
		bpCirlce = resetBitmap(bpCirlce, heightSingle);
		
		float height = bpCirlce.getHeight();
		float widthP = bpCirlce.getWidth();
		
		float topY = (heightSingle - height ) / 2;
		float leftX = ((float)width - widthP ) / 2;
		// Picks the band for the badge and its tint. A value outside 0–2 leaves the badge in the
		// top band, drawn with whatever color the paint still holds.
		switch (mLevel) {
		case 0:
			mPaint.setColor(Color.rgb(250, 132, 132));
			break;
		case 1:
			mPaint.setColor(Color.rgb(64, 222, 131));
			topY +=  heightSingle;
			break;
		case 2:
			mPaint.setColor(Color.rgb(90, 217, 235));
			topY +=  2 * heightSingle;
			break;
		}
		canvas.drawBitmap(bpCirlce, leftX, topY, mPaint);
		
	
		// The reading is drawn in the level color still set on the paint, centred on the badge.
		mPaint.setTextSize(height / 4);
		Paint.FontMetrics  fontMetrics=mPaint.getFontMetrics();
		float fontTotalHeight =(float) Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 2;
		
		float wordWidth = mPaint.measureText(mTempValue);
		float fontX = (width - wordWidth ) / 2;
		float fontY = topY + height / 2  +  fontTotalHeight / 3;
		
		canvas.drawText(mTempValue, fontX, fontY, mPaint);
		
		//画℃
		height = height / 9;
		mPaint.setTextSize(height);
		mPaint.setColor(Color.rgb(205, 210, 203));
		fontMetrics=mPaint.getFontMetrics();
		fontTotalHeight =(float) Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 2;
		
		// The degree sign starts at the reading's right edge and is raised by two thirds of its
		// own font height, so it sits like a superscript.
		fontX = (width - wordWidth ) / 2 + wordWidth;
		fontY -= fontTotalHeight / 3 * 2;
		
		canvas.drawText("℃", fontX, fontY, mPaint);
	}
	
	/**
	 * Formats with DecimalFormat "#.#" in the default locale: 36.0 shows as "36" and 33.4 as
	 * "33.4".
	 */
	public void refresh(float bpvalue) {
		mTempValue = String.valueOf(bpvalue);
		DecimalFormat floatFormat = new DecimalFormat("#.#");
		mTempValue = floatFormat.format(bpvalue);
		// Above 32 counts as high, below 25 as low; 25 to 32 inclusive is normal, so 32 stays
		// normal and 32.1 is high.
		if (bpvalue > 32) {
			mLevel = 0;
		} else if(bpvalue < 25){
			mLevel = 2;
		}else{
			mLevel = 1;
		}
		// Schedules onDraw so the new text and band show up.
		invalidate();
	}
	
	/**
	 * Sizes the badge bitmap to the band height with a uniform scale.
	 */
	private static Bitmap resetBitmap(Bitmap bt, float heightSingle) {
		Bitmap newBm = null;
		Matrix matrix = new Matrix();
		
		float scale = 0;
		// When the band is taller than the bitmap is wide, the scale is heightSingle / width. For
		// example, width 50 and band 100 give 2, so the width becomes 100.
		if (heightSingle  > bt.getWidth() ) {
			scale = heightSingle / (float)bt.getWidth();
		} else if (heightSingle <= bt.getWidth() ) {
			// Shrinks the width to 90% of the band: width 200 and band 98 give a scale of 88.2 /
			// 200 = 0.441.
			scale = (float) 0.9 * heightSingle;
			scale = bt.getWidth() / scale;
			scale = 1 / scale;
			matrix.postScale(scale, scale);
			 newBm = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(),  
		                bt.getHeight(), matrix, true); 
			return newBm;
		} 

		if (scale > 0) {
			matrix.postScale(scale, scale);

			newBm = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(),  
                bt.getHeight(), matrix, true); 
		} else {
			// If neither branch set a scale, the input bitmap is returned unscaled.
			return bt;
		}

		return newBm;
	}
}
