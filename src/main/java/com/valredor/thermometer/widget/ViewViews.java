/*
 * Draws eleven fixed sample points, given in pixels, as a smoothed red line with a translucent
 * green area that reaches down to the bottom of the view.
 */
package com.valredor.thermometer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewViews extends View {

	/**
	 * Filled once in init and never changed, so the list always holds the eleven sample points.
	 */
	private List<Point> mPoints = new ArrayList<Point>();
	private Paint mPaint = new Paint();// 核心画笔
	private Paint mAreaPaint = new Paint();// 核心区域画笔
	
	private Path mLinePath = new Path();
	private Path mAreaPath = new Path();

	public ViewViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化画笔和示例点。
	 */
	private void init() {
		// 线性
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(3);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Style.STROKE);

		// 区域
		mAreaPaint.setAntiAlias(true);
		mAreaPaint.setStrokeWidth(3);
		mAreaPaint.setColor(Color.GREEN);
		mAreaPaint.setAlpha(70);
		mAreaPaint.setStyle(Style.FILL);

		
		// Coordinates are raw pixels from the view's top-left corner and are not scaled to the
		// view size.
		mPoints.add(new Point(10, 20));
		mPoints.add(new Point(50, 30));
		mPoints.add(new Point(85, 15));
		mPoints.add(new Point(150, 45));
		mPoints.add(new Point(168, 50));
		mPoints.add(new Point(271, 60));
		mPoints.add(new Point(380, 80));
		mPoints.add(new Point(498, 75));
		mPoints.add(new Point(500, 120));
		mPoints.add(new Point(550, 100));
		mPoints.add(new Point(680, 90));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mLinePath.reset();
		mAreaPath.reset();

		// 所有点 可能有多个
		int count = mPoints.size();
		for (int i = 0; i < count - 1; i++) {
			
			Point startP = mPoints.get(i);
			Point endP = mPoints.get(i+1);
			float x = (startP.x + endP.x) / 2.0f;
			float y = (startP.y + endP.y) / 2.0f;
			
			if(i == 0) {
				mLinePath.moveTo(startP.x, startP.y);
				mAreaPath.moveTo(startP.x, startP.y+5);
			}
			// Here each curve ends at the midpoint between two samples and uses the sample as its
			// control point, so the line passes through the midpoints rather than through the
			// samples.
			mLinePath.quadTo(startP.x, startP.y, x, y);
			mAreaPath.quadTo(startP.x, startP.y, x, y);
		}
		
		// A curve whose control point equals its end draws a straight segment to the last sample.
		Point lastP = mPoints.get(count -1);
		mLinePath.quadTo(lastP.x, lastP.y, lastP.x, lastP.y);
		mAreaPath.quadTo(lastP.x, lastP.y, lastP.x, lastP.y);
		
		canvas.drawPath(mLinePath, mPaint);
		
		//填充颜色 area
		mAreaPath.lineTo(lastP.x, getHeight());
		mAreaPath.lineTo(mPoints.get(0).x, getHeight());
		canvas.drawPath(mAreaPath, mAreaPaint);
	}

}
