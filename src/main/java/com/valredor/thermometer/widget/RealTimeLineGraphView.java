/*
 * Draws a scrolling temperature chart on a white LinearLayout. Readings passed to
 * addTempValueLists are kept oldest first, and onDraw turns them into screen points once per
 * change, guarded by the measure flag. It then paints background bands, time ticks, a green curve
 * with a faint fill and red fills for runs at or above the alert value. While a finger moves
 * across the view it also adds a marker and a value bubble. Sizes, scales and point lists are
 * shared state written by the measuring block of onDraw and read by every draw helper, so anything
 * that changes them must reset measure.
 */
package com.valredor.thermometer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;

import com.valredor.thermometer.bean.HistoryTempBean;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.Constants;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 实时体温图。
 * 
 */
public class RealTimeLineGraphView extends LinearLayout implements OnTouchListener {

	/**
	 * When false, the next onDraw recomputes the sizes, scales and point lists from the current
	 * data; addTempValueLists, setMaxTempValue and clearAllData reset it.
	 */
	private boolean measure = false;// 已经测量过
	private float mMaxTempValue = 45;		// 表的顶层温度
	private float mMinTempValue = 30;		// 表底部温度
	private float mAlertTempValue = 37.5f;	//报警线温度

	private float mWidth;
	private float mHeight;
	private float mFeverValueStartY = 0;// 开始发烧线
	private float mScaleWidth = 0;// 横坐标比例
	private float mScaleHeight = 0;// 纵坐标比例

	/**
	 * Number of equal slices the width is split into for the vertical time lines; with 8 there are
	 * 7 interior lines.
	 */
	private int mMinuteCount = 8;			// 底部时间分割
	/**
	 * Also fixes the horizontal step: each reading gets mWidth / mMaxDataCount pixels, whatever
	 * the real number of readings.
	 */
	private int mMaxDataCount = 4 * 60;		// 最多显示的数据

	private Canvas mCanvas;
	
	/**
	 * Replaced in onDraw by the height of the value-bubble bitmap, so the plot area starts below
	 * the bubble.
	 */
	private float mTempValueImvHeight = 70;	//获取顶部图片高度
	private float mBottomTextSize = 20;
	private float mTempLayoutStartY = 0;	//正常体温层开始Y坐标
	private float mTempLayoutEndY = 0;		//正常体温层结束Y坐标

	// 温度数据
	private List<HistoryTempBean> mTempDataInfoLists = new ArrayList<HistoryTempBean>();
	// 坐标温度数据
	private List<List<PointF>> mFeverPointfLists = new ArrayList<List<PointF>>();// 发烧温度值集合
	/**
	 * One screen point per reading, in the same order as mTempDataInfoLists; getMoveY relies on
	 * that order to map a touch x back to a reading.
	 */
	private List<PointF> mAllLinePointfs = new ArrayList<PointF>();// 正常线温度值集合
	/**
	 * Index of the reading under the finger; written as a side effect of getMoveY and checked
	 * before it is used to index mTempDataInfoLists.
	 */
	private int mTouchPosition = -1;
	private float moveXOfFirst;
	private float moveYOfFirst;
	private boolean isDown = false;
	/**
	 * mTempValueBgBm is read in onDraw for its height, and drawTempValueLayout replaces it with a
	 * fresh mutable copy each time the bubble is drawn.
	 */
	private Bitmap mWhileCircleBm = null, mTempValueBgBm = null;
	private DecimalFormat df = new DecimalFormat("0.00");
	private SimpleDateFormat smf = new SimpleDateFormat("HH:mm:ss");

	private float mTempLineWidth = 2;		//正常线宽
	private float mTempTextSize = 5;
	private int mTempUnit;
	private int mGreenLineColor = Color.parseColor("#9CDFB7"); //绿色线条颜色
	private int mGreenAreaColor = Color.parseColor("#3DE97E");
	private Paint mVerticalLinePaint = new Paint();			//横坐标画笔
	private Paint mVerticalLinePaintLine = new Paint();		//横坐标画笔条	
	private Paint mDynamicVerticalLinePaintLine = new Paint();		
	private Paint mTopPaddingAreaPaint = new Paint();           //顶部填充
	private Paint mFeverLayoutPaint = new Paint();			//发烧体温范围图
	private Paint mFeverStandardLinePaint = new Paint();    //发烧体温标准线画笔
	private Paint mGrayHorizontalLinePaint = new Paint();	//底部横坐标灰色线
	private Paint mNormalLayoutPaint = new Paint();			//正常体温范围图
	private Paint mGreenTempPaint = new Paint();
	private Path mGreenLinePath = new Path();
	private Path mGreenAreaPath = new Path();
	private Paint mRedTempPaint = new Paint();
	private int mRedLineColor = Color.parseColor("#EF7B57"); //发烧体温曲线颜色
	private int mRedAreaColor = Color.parseColor("#F6724F"); 
	private Path mRedLinePath = new Path();
	private Path mRedAreaPath = new Path();
	private Paint mTempLayoutPaint = new Paint();			//体温选择画笔
	private String mBottomTimeValue = "";

	public RealTimeLineGraphView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Touch events reach onTouch through this listener rather than through onTouchEvent.
		setOnTouchListener(this);
		if (mWhileCircleBm == null) {
			mWhileCircleBm = BitmapFactory.decodeResource(getResources(), R.drawable.now_temp_value_circle_bg);
		}
		if (mTempValueBgBm == null) {
			mTempValueBgBm = BitmapFactory.decodeResource(getResources(), R.drawable.temp_value_text_green_bg);
		}
		setBackgroundColor(Color.WHITE);
		// Sizes are given in sp or dp and turned into pixels here so text and lines keep their
		// look across screen densities.
		this.mBottomTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()); // 转换成像素
		this.mTempLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		this.mTempTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

		mVerticalLinePaint.setStrokeWidth(1);
		mVerticalLinePaint.setAntiAlias(true);
		mVerticalLinePaint.setTextSize(mBottomTextSize);
		mVerticalLinePaint.setColor(Color.GRAY);
		mVerticalLinePaint.setAlpha(255);

		mVerticalLinePaintLine.setStrokeWidth(2);
		mVerticalLinePaintLine.setStyle(Style.STROKE);
		mVerticalLinePaintLine.setAntiAlias(true);
		mVerticalLinePaintLine.setTextSize(mBottomTextSize);
		mVerticalLinePaintLine.setColor(Color.parseColor("#F6F8F7"));
		mVerticalLinePaintLine.setAlpha(255);
		
		mDynamicVerticalLinePaintLine.setStrokeWidth(2);
		mDynamicVerticalLinePaintLine.setStyle(Style.STROKE);
		mDynamicVerticalLinePaintLine.setAntiAlias(true);
		mDynamicVerticalLinePaintLine.setTextSize(mBottomTextSize);
		mDynamicVerticalLinePaintLine.setColor(Color.parseColor("#2CCC6F"));
		mDynamicVerticalLinePaintLine.setAlpha(255);
		
		mTopPaddingAreaPaint.setAntiAlias(true);
		mTopPaddingAreaPaint.setStyle(Style.FILL);
		mTopPaddingAreaPaint.setColor(Color.parseColor("#F5F5F5"));
		mTopPaddingAreaPaint.setAlpha(255);
		
		mFeverLayoutPaint.setAntiAlias(true);
		mFeverLayoutPaint.setStyle(Style.FILL);
		mFeverLayoutPaint.setColor(Color.WHITE);
		mFeverLayoutPaint.setAlpha(255);
		
		mFeverStandardLinePaint.setAntiAlias(true);
		mFeverStandardLinePaint.setStyle(Style.STROKE);
		mFeverStandardLinePaint.setStrokeWidth(1);
		mFeverStandardLinePaint.setColor(Color.RED);
		mFeverStandardLinePaint.setAlpha(60);

		mNormalLayoutPaint.setAntiAlias(true);
		mNormalLayoutPaint.setStyle(Style.FILL);
		mNormalLayoutPaint.setColor(Color.WHITE);
		mNormalLayoutPaint.setAlpha(255);
		
		mGrayHorizontalLinePaint.setAntiAlias(true);
		mGrayHorizontalLinePaint.setStyle(Style.STROKE);
		mGrayHorizontalLinePaint.setStrokeWidth(2);
		mGrayHorizontalLinePaint.setColor(Color.parseColor("#F5F5F5"));
	}

	/**
	 * 新增体温值
	 * 
	 * @param info
	 * @param tempUnit
	 * @param tempValue
	 *            报警线温度
	 */
	public void addTempValueLists(HistoryTempBean info, int tempUnit, float tempValue) {
		// Each new reading also carries the current alert value and unit, so the fever line
		// follows the latest caller settings.
		this.mAlertTempValue = tempValue;
		this.mTempUnit = tempUnit;
		int oldCount = mTempDataInfoLists.size();
		measure = false;
		// The size is checked before the add, so the list grows to mMaxDataCount + 1 and then
		// stays there: with 240 stored nothing is removed and the add makes 241; the next call
		// sees 241, drops the oldest and adds one.
		if (oldCount > mMaxDataCount) {
			mTempDataInfoLists.remove(0);
		}
		mTempDataInfoLists.add(info);
		// The point lists are emptied and measure is cleared so the next onDraw rebuilds them; no
		// redraw is requested here.
		mAllLinePointfs.clear();
		mFeverPointfLists.clear();
		//清除过多缓存。
		System.gc();
	}

	/**
	 * 
	 * 更改报警线温度值并刷新
	 * 
	 * @param tempValue
	 *            新报警线温度值
	 */
	public void setMaxTempValue(float tempValue) {
		measure = false;
		this.mAlertTempValue = tempValue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.mCanvas = canvas;
		super.onDraw(canvas);

		// Everything in this block depends on the view size and the data, so it runs only after
		// data or the alert value changed.
		if (!measure) {
			this.mHeight = this.getHeight();
			this.mWidth = this.getWidth();
			this.mTempValueImvHeight = mTempValueBgBm.getHeight();				//上padding
			// Example: a 960 px wide view gives 960 / 240 = 4 px per reading.
			this.mScaleWidth = mWidth / mMaxDataCount;							//横坐标每个数据所占宽度
			mTempLayoutStartY = mTempValueImvHeight + 5;
			// Leaves room below the plot for the time labels plus a 45 px margin.
			mTempLayoutEndY = mHeight - mBottomTextSize - 45;
			// Example: height 600, bubble height 70 and text size 36 give a start of 75, an end of
			// 519 and (519 - 75) / 15 = 29.6 px per degree.
			mScaleHeight = (mTempLayoutEndY - mTempLayoutStartY) / (mMaxTempValue - mMinTempValue);   //纵坐标每度所占高度
			// With the numbers above and an alert of 37.5, the fever line sits at 75 + (45 - 37.5)
			// * 29.6 = 297.
			mFeverValueStartY = mTempLayoutStartY + (mMaxTempValue - mAlertTempValue) * mScaleHeight;

			int tempDataCount = mTempDataInfoLists.size();
			mFeverPointfLists.clear();
			mAllLinePointfs.clear();
			List<PointF> tempPointfs = new ArrayList<PointF>();// 最后处理 +
																// 核心坐标数据
			for (int i = 0; i < tempDataCount; i++) {
				HistoryTempBean infoObj = mTempDataInfoLists.get(i);
				// The stored bean itself is clamped to the 30–45 range, so later reads, including
				// the bubble text, show the clamped value.
				if (infoObj.getNum() > mMaxTempValue) {
					infoObj.setNum(mMaxTempValue);
				}
				if (infoObj.getNum() < mMinTempValue) {
					infoObj.setNum(mMinTempValue);
				}

				PointF pointf = new PointF();
				// The newest reading lands one step left of the right edge. With 100 readings and
				// 4 px steps, reading 0 is at 960 - 100 * 4 = 560 and reading 99 at 956.
				pointf.x = mWidth - (tempDataCount - i) * mScaleWidth;
				// Example: 38 degrees gives 519 - (38 - 30) * 29.6 = 282.2.
				pointf.y =  mTempLayoutEndY - (infoObj.getNum() - mMinTempValue) * mScaleHeight;
				mAllLinePointfs.add(pointf);

				HistoryTempBean beforeInfo = null;// 上一个体温数据
				// The first reading has no predecessor and is compared with itself, so a low first
				// value never closes a run.
				if (i == 0) {
					beforeInfo = mTempDataInfoLists.get(i);
				} else {
					beforeInfo = mTempDataInfoLists.get(i - 1);
				}

				// 此模块 是将原始数据进行补足 组合发烧体温线集合
				if (infoObj.getNum() < mAlertTempValue) {// 小于标准 正常
					// The previous reading ended a high run, so the run is closed by a point on
					// the fever line under its last point and a new empty run is started.
					if (beforeInfo.getNum() >= mAlertTempValue) {
						// 即：从上一个体温到本体温有跳变线，即需要补点。
						tempPointfs.add(new PointF(tempPointfs.get(tempPointfs.size() - 1).x, mFeverValueStartY));
						mFeverPointfLists.add(tempPointfs);
						tempPointfs = new ArrayList<PointF>();
					}
				} else {// 大于标准 危险
					// An empty run means this is the first high reading after a low stretch or at
					// the start; the run opens with a point on the fever line at the same x so its
					// fill starts at the line.
					if (tempPointfs != null && 0 == tempPointfs.size()) {
						// 即：从上一个体温到本体温 有跳变线 上下需补点。
						tempPointfs.add(new PointF(pointf.x, mFeverValueStartY));
					}
					tempPointfs.add(pointf);
				}
			}
			// A run that is still open at the newest reading is kept without a closing point on
			// the fever line.
			if (tempPointfs.size() > 0) {
				mFeverPointfLists.add(tempPointfs);
			}
			measure = true;
		}

		// 1.画背景和时间刻度线
		drawtVerticalTimeCutLine();

		// Only the background and ticks are drawn until there is at least one reading.
		if (mAllLinePointfs.size() == 0) {
			return;
		}

		// 2.曲线 和 区域
		drawGreenTempValueLine();

		// 3.按住显示的效果
		if (isDown) {
			drawTempValueLayout();
		}
	}

	/**
	 * 画横坐标 时间刻度。
	 */
	private void drawtVerticalTimeCutLine() {
		// The bands are painted first so the time lines, fever line and gray base line drawn
		// afterwards lie on top of them.
		drawTopPaddingAreaBg();
		drawFeverLayoutBg();			//发烧体温范围图
		drawNormalLayoutBg();			//正常体温范围图
		
		float timeLineItemWidth = mWidth / mMinuteCount;			//横坐标底部时间线之间的间隔
		for(int i  =1; i < mMinuteCount; i++) {
			float x = timeLineItemWidth * i;
			mCanvas.drawLine(x, mTempLayoutStartY, x, mTempLayoutEndY, mVerticalLinePaintLine);// 竖线 上下
			// Only the first, middle and last interior lines get a label, aligned left, centered
			// and right so the text stays inside the view.
			if (i == 1 || i == 4 || i == 7) {
				Calendar mCalendar = Calendar.getInstance();
				float textX = 0;
				if (i == 1) {
					// The labels come from the current clock, not from the readings' own times.
					mCalendar.add(Calendar.MINUTE, -8);
				} else if (i == 4) {
					mCalendar.add(Calendar.MINUTE, -4);
				} else if (i == 7) {
					mCalendar.add(Calendar.MINUTE, 0);
				}
				mBottomTimeValue = smf.format(mCalendar.getTime());
				float textWidth = mVerticalLinePaint.measureText(mBottomTimeValue, 0, mBottomTimeValue.length());
				if (i == 1) {
					textX = 0;
				} else if (i == 4) {
					textX = x - textWidth / 2;
				} else if (i == 7) {
					textX = mWidth - textWidth;
				}
				mCanvas.drawText(mBottomTimeValue, textX, mTempLayoutEndY + mBottomTextSize, mVerticalLinePaint);		//底部显示的时间
			}
		}
		
		// 标准线
		drawFeverStandardLine();
		//正常体温线以下灰色线。
		drawGrayHorizontalLine();
	}
	
	/**
	 * padding区域背景填充。
	 */
	private void drawTopPaddingAreaBg() {
		// Only the top half of the padding above the plot is tinted.
		mCanvas.drawRect(0, 0, mWidth, mTempLayoutStartY / 2, mTopPaddingAreaPaint);
	}
	
	/**
	 * 发热层背景
	 */
	private void drawFeverLayoutBg() {
		mCanvas.drawRect(0, mTempLayoutStartY, mWidth, mFeverValueStartY, mFeverLayoutPaint);
	}
	
	/*
	 * 发烧标准线
	 */
	private void drawFeverStandardLine() {
		mCanvas.drawLine(0, mFeverValueStartY, mWidth, mFeverValueStartY, mFeverStandardLinePaint);
	}
	
	/**
	 * 正常体温图层背景
	 */
	private void drawNormalLayoutBg() {
		mCanvas.drawRect(0, mFeverValueStartY, mWidth, mTempLayoutEndY, mNormalLayoutPaint);
	}
	
	/*
	 * 底部正常体温范围线。
	 */
	private void drawGrayHorizontalLine() {
		mCanvas.drawLine(0, mTempLayoutEndY, mWidth, mTempLayoutEndY, mGrayHorizontalLinePaint);		//正常体温以下区域灰色的线
	}

	/**
	 * 绘制绿色曲线！
	 */
	private void drawGreenTempValueLine() {
		mGreenLinePath.reset();
		mGreenAreaPath.reset();
		mGreenTempPaint.setStrokeWidth(mTempLineWidth);
		mGreenTempPaint.setStyle(Style.STROKE);
		mGreenTempPaint.setAntiAlias(true);
		mGreenTempPaint.setColor(mGreenLineColor);
		mGreenTempPaint.setStrokeJoin(Paint.Join.ROUND);
		
		int count = mAllLinePointfs.size();

		// A single point draws no curve and no red runs.
		if(count >= 2) {
			for (int i = 0; i < count - 1; i++) {

				PointF startP = mAllLinePointfs.get(i);
				PointF endP = mAllLinePointfs.get(i + 1);
				float x = (startP.x + endP.x) / 2;
				float y = (startP.y + endP.y) / 2;

				if (i == 0) {
					mGreenLinePath.moveTo(startP.x, startP.y);
					mGreenAreaPath.moveTo(startP.x, startP.y + mTempLineWidth);
				}
				// Each segment ends at the current sample, with its control point at the midpoint
				// between that sample and the next one.
				mGreenLinePath.quadTo(x, y, startP.x, startP.y);
				mGreenAreaPath.quadTo(x, y, startP.x, startP.y);
			}
			// The last sample is reached by a curve whose control point equals its end, which
			// draws a straight segment.
			PointF lastP = mAllLinePointfs.get(count - 1);
			mGreenLinePath.quadTo(lastP.x, lastP.y, lastP.x, lastP.y);
			mGreenAreaPath.quadTo(lastP.x, lastP.y, lastP.x, lastP.y);

			mCanvas.drawPath(mGreenLinePath, mGreenTempPaint);

			// 填充颜色 area
			mGreenTempPaint.setColor(mGreenAreaColor);
			mGreenTempPaint.setStyle(Style.FILL);
			mGreenTempPaint.setAlpha(20);
			// The area path is closed along the bottom of the plot, from the last point's x back
			// to the first point's x.
			mGreenAreaPath.lineTo(lastP.x, mTempLayoutEndY);
			mGreenAreaPath.lineTo(mAllLinePointfs.get(0).x, mTempLayoutEndY);
			mCanvas.drawPath(mGreenAreaPath, mGreenTempPaint);
			
			// Red runs are drawn after the green fill so they are painted over it.
			drawRedTempValueLine();
		}
	}

	/**
	 * 绘制红色曲线！
	 */
	private void drawRedTempValueLine() {
		// 核心 所有点 可能有多个
		mRedTempPaint.setStrokeWidth(mTempLineWidth);
		mRedTempPaint.setAntiAlias(true);
		mRedTempPaint.setStrokeJoin(Paint.Join.ROUND);

		// Each run is drawn as its own path so gaps between high stretches stay unfilled.
		for (List<PointF> pointfs : mFeverPointfLists) {
			mRedLinePath.reset();
			mRedAreaPath.reset();
			
			mRedTempPaint.setStyle(Style.STROKE);
			mRedTempPaint.setColor(mRedLineColor);
			// Style, color and alpha are set again on every loop because the previous run's fill
			// changed them.
			mRedTempPaint.setAlpha(255);

			int count = pointfs.size();

			if(count >= 2) {
				for (int i = 0; i < count - 1; i++) {
					PointF startP = pointfs.get(i);
					PointF endP = pointfs.get(i + 1);
					float x = (startP.x + endP.x) / 2;
					float y = (startP.y + endP.y) / 2;
	
					if (i == 0) {
						mRedLinePath.moveTo(startP.x, startP.y);
						// The area starts 5 px below the first point of the run, which lies on the
						// fever line when the run opened after a low reading.
						mRedAreaPath.moveTo(startP.x, startP.y + 5);
					}
					mRedLinePath.quadTo(x, y, startP.x, startP.y);
					mRedAreaPath.quadTo(x, y, startP.x, startP.y);
				}
				PointF lastP = pointfs.get(count - 1);
				mRedLinePath.quadTo(lastP.x, lastP.y, lastP.x, lastP.y);
				mRedAreaPath.quadTo(lastP.x, lastP.y, lastP.x, lastP.y);
	
				mCanvas.drawPath(mRedLinePath, mRedTempPaint);
	
				// 填充颜色 area
				mRedTempPaint.setColor(mRedAreaColor);
				mRedTempPaint.setAlpha(100);
				mRedTempPaint.setStyle(Style.FILL);
				// The red fill is closed along the fever line, not the bottom of the plot.
				mRedAreaPath.lineTo(lastP.x, mFeverValueStartY);
				mRedAreaPath.lineTo(pointfs.get(0).x, mFeverValueStartY);
				mCanvas.drawPath(mRedAreaPath, mRedTempPaint);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		// Lifting the finger hides the marker and bubble on the next redraw.
		case MotionEvent.ACTION_UP:
			isDown = false;
			invalidate();
			break;
		// ACTION_DOWN goes to default, so the overlay first appears once the finger moves.
		case MotionEvent.ACTION_MOVE:
			moveXOfFirst = event.getX(0);
			moveYOfFirst = event.getY(0);
			isDown = true;
			invalidate();
			break;

		default:
			break;
		}
		// Returning true for every event keeps the following MOVE and UP events coming to this
		// listener.
		return true;
	}

	/*
	 * 画体温显示图。
	 */
	private void drawTempValueLayout() {
		mTempLayoutPaint.setAntiAlias(true);
		// Must run before the check below, because it also sets mTouchPosition from the touch x.
		float y = getMoveY(moveXOfFirst);
		if (!(mTouchPosition > mTempDataInfoLists.size() - 1) && !(mTouchPosition < 0)) {
			mCanvas.drawLine(moveXOfFirst, mTempLayoutStartY, moveXOfFirst, mTempLayoutEndY, mDynamicVerticalLinePaintLine);// 动态竖线
			// y is 0 when no pair of points brackets the touch x, and then the circle is left out.
			if (y != 0) {
				mCanvas.drawBitmap(mWhileCircleBm, moveXOfFirst - mWhileCircleBm.getWidth() / 2,
						y - mWhileCircleBm.getHeight() / 2, mTempLayoutPaint);
			}

			HistoryTempBean mSelectedItem = mTempDataInfoLists.get(mTouchPosition);
			if (mSelectedItem.getNum() >= mAlertTempValue) {
				// A mutable copy is needed because text is drawn into the bitmap through the
				// Canvas below.
				mTempValueBgBm = BitmapFactory.decodeResource(getResources(), R.drawable.temp_value_text_red_bg).copy(Config.ARGB_8888, true);
			} else {
				mTempValueBgBm = BitmapFactory.decodeResource(getResources(), R.drawable.temp_value_text_green_bg).copy(Config.ARGB_8888, true);
			}
			Canvas canvas = new Canvas(mTempValueBgBm);
			String value = null;
			// Unit 0 shows the stored Celsius value; any other unit shows it converted by
			// Constants.tempConvert with a Fahrenheit sign.
			if (mTempUnit == 0) {
				value = df.format(mSelectedItem.getNum()) + "℃";
			} else {
				value = df.format(Constants.tempConvert(mSelectedItem.getNum())) + "℉";
			}
			mTempLayoutPaint.setColor(Color.WHITE);
			mTempLayoutPaint.setTextSize(mTempTextSize);
			float bgHeight = mTempValueBgBm.getHeight();
			float bgWidth = mTempValueBgBm.getWidth();
			int textWidth = (int) mTempLayoutPaint.measureText(value, 0, value.length());
			// The text is centered horizontally in the bubble bitmap, with its baseline one text
			// size above the bitmap's bottom.
			canvas.drawText(value, bgWidth / 2 - textWidth / 2, bgHeight - mTempTextSize, mTempLayoutPaint);

			// The bubble is centered on the finger but kept within 0 and mWidth - bgWidth so it
			// never runs off either side.
			float x = moveXOfFirst - bgWidth / 2;
			if (x < 0) {
				x = 0;
			} else if (x >= mWidth - bgWidth) {
				x = mWidth - bgWidth;
			}
			mCanvas.drawBitmap(mTempValueBgBm, x, 5, mTempLayoutPaint);
		}
	}

	/**
	 * Interpolates the curve's y at the touch x, using straight lines between neighbouring points,
	 * and stores the index of the touched reading in mTouchPosition.
	 */
	private float getMoveY(float x) {
		PointF point_first = null;
		PointF point_after = null;
		float y = 0;

		int count = mAllLinePointfs.size();
		for (int i = 0; i < count - 1; i++) {
			// 保证 X 在中间。
			PointF point_1 = mAllLinePointfs.get(i);
			PointF point_2 = mAllLinePointfs.get(i + 1);
			if (point_1.x <= x && point_2.x >= x) {
				point_first = point_1;
				point_after = point_2;
				break;
			}
		}
		// Example: count 100, width 960, step 4 and x 940 give 100 - (int)(20 / 4) = 95, the
		// reading drawn at x 940.
		mTouchPosition = count - (int) ((mWidth - x) / mScaleWidth);
		if (point_first != null || point_after != null) {
			// Linear interpolation between the bracketing pair, for example points at (936, 300)
			// and (940, 280) with x 938 give y 290.
			y = Math.abs((point_after.y - point_first.y) / (point_after.x - point_first.x) * (x - point_first.x) + point_first.y);
		}

		return y;
	}

	/**
	 * Empties all data and forces a full re-measure; the view is not redrawn until something
	 * invalidates it.
	 */
	public void clearAllData() {
		mTempDataInfoLists.clear();
		mFeverPointfLists.clear();
		mAllLinePointfs.clear();
		measure = false;
		//清除过多缓存。
		System.gc();
	}

}
