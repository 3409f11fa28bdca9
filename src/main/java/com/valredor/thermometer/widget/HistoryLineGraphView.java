/*
 * Draws one day of temperature readings as smoothed line charts over a 24-hour axis and highlights
 * stretches at or above an alert value as red filled segments above a fever line.
 * addTempValueListsData supplies the readings as separate runs, and setStartEndDate supplies the
 * day whose midnight is x = 0. Both reset the measure and isFinish flags, so the next onDraw
 * recomputes the scales, turns the readings into point lists through getFeverLists, and renders
 * once into an off-screen bitmap that later frames only copy. switchLineLengthByTouch sets how
 * many screen widths one day spans, and touches pick the reading nearest in x. onDraw calls the
 * listener without a null check, so setHisoryLineListener has to be called before the first draw.
 */
package com.valredor.thermometer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valredor.thermometer.bean.HistoryTempBean;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.Constants;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryLineGraphView extends TextView {
    /**
     * Parses both the query-day midnight and each reading's timestamp, so both strings must match
     * this pattern. It uses the default locale and time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Position of the last single-finger down, used to tell a tap from a drag of more than 10 px.
     */
    private float mOldX, mOldY;

    private Paint mDrawPaint;
    /**
     * Off-screen chart sized to the view when it is created. Zoom and tap changes set it to null
     * so that onDraw rebuilds it at the current size.
     */
    private Bitmap mDrawBitmap;
    private Canvas mDrawCanvas;

    private float mWidth;
    private float mHeight;

    /**
     * While false, the next onDraw recomputes margins, scales, labels and all point lists before
     * drawing.
     */
    private boolean measure = false;

    /**
     * Vertical range of the chart in the readings' own unit. getFeverLists clamps readings outside
     * 30..45 to the nearest bound.
     */
    private float mMaxTempValue = 45;
    private float mMinTempValue = 30;
    private float mAlertTempValue = 37.5f;
    /**
     * Y of the alert line, derived in onDraw; the red fills close onto it.
     */
    private float mFeverValueStartY = 0;
    /**
     * mScaleWidth is pixels per minute and mScaleHeight is pixels per degree; both are set only in
     * onDraw's layout block.
     */
    private float mScaleWidth = 0;
    private float mScaleHeight = 0;
    /**
     * Grid columns per screen width; with one screen, 8 columns of 3 hours cover the 24-hour day.
     */
    private int mMinuteCount = 8;

    /**
     * Stays 0 in this class, so the plot area starts 10 px below the top.
     */
    private float mTempValueImvHeight = 0;
    private float mTempLayoutStartY = 0;
    private float mTempLayoutEndY = 0;

    /**
     * Each inner list is one run of readings and is drawn as its own curve.
     */
    private List<List<HistoryTempBean>> mAllTempInfoLists = new ArrayList<List<HistoryTempBean>>();

    /**
     * One point list per non-empty run, in the same order, rebuilt on each layout.
     */
    private List<List<PointF>> mAllTempPointsLists = new ArrayList<List<PointF>>();

    /**
     * Each entry is one stretch of consecutive readings at or above the alert value, framed by
     * anchor points on the alert line.
     */
    private List<List<PointF>> mFeverPointfLists = new ArrayList<List<PointF>>();

    private int mTouchPosition = -1;
    /**
     * Largest horizontal distance in pixels between a touch and a reading's x for that reading to
     * be selected.
     */
    private float mOffset = 10;

    /**
     * Number of screen widths a day spans: 1, 2 or 12, as set by switchLineLengthByTouch.
     */
    private int mScreenCount = 1;
    private float mScreenWidth = 0;
    private float mScreenHeight = 0;

    private float mTempValueTextSize, mBottomTextSize;

    private HistoryTempBean mClickHistoryBean;
    private Bitmap mWhileCircleBm = null;
    private Bitmap mTempValueBgBm = null;
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * 0 shows Celsius as measured; any other value converts through Constants.tempConvert and
     * shows the Fahrenheit sign.
     */
    private int mTempUnit;

    /**
     * This is 24 hours, 1440 minutes
     */

    private float mDayMinutes = 1440;
    /**
     * One label per odd gridline, filled in onDraw to match mScreenCount.
     */
    private List<String> mBottomTextList = new ArrayList<String>();

    /**
     * Date part only, since " 00:00:00" is appended before parsing.
     */
    private String mQueryDay;

    private Paint mVerticalLinePaint = new Paint();
    private Paint mVerticalLinePaintLine = new Paint();
    private Paint mFeverLayoutPaint = new Paint();
    private Paint mFeverStandardLinePaint = new Paint();
    private float mStrokeWidth = 2;

    private int mGreenLineColor = Color.parseColor("#9CDFB7");
    private int mGreenAreaColor= Color.parseColor("#3DE97E");
    private Paint mGreenTempPaint = new Paint();
    private Path mGreenLinePath = new Path();
    private Path mGreenAreaPath = new Path();

    private int mRedLineColor = Color.parseColor("#EF7B57");
    private int mRedAreaColor = Color.parseColor("#F6724F");
    private Paint mRedTempPaint = new Paint();
    private Path mRedLinePath = new Path();
    private Path mRedAreaPath = new Path();

    private Paint mTempValuePaint = new Paint();

    /**
     * True once the bitmap holds the chart for the current data, zoom and selection.
     */
    private boolean isFinish = false;

    private Paint mGrayHorizontalLinePaint = new Paint();

    private OnHisoryLineDataListener mChangeListener;

    /**
     * 设置单击的标志位，单击的时候处理浮动效果
     */
    private boolean isDown = false;

    /**
     * The screen's pixel width, not the view's, is the width of one screen step and the basis of
     * the x scale.
     */
    public HistoryLineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        init();
    }

    /**
     * Sets up paints and bitmaps once. Text sizes are converted from sp and the stroke width from
     * dp using the display metrics.
     */
    private void init() {
        setBackgroundColor(Color.WHITE);
        setOnTouchListener(onTouchListener);

        mTempValueTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                15, getResources().getDisplayMetrics());

        mBottomTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                12, getResources().getDisplayMetrics());

        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics());

        if (mWhileCircleBm == null) {
            mWhileCircleBm = BitmapFactory.decodeResource(getResources(), R.drawable.now_temp_value_circle_bg);
        }

        if (mTempValueBgBm == null) {
            mTempValueBgBm = BitmapFactory.decodeResource(getResources(), R.drawable.temp_value_text_green_bg);
        }

        mDrawPaint = new Paint(Paint.DITHER_FLAG);

        mFeverLayoutPaint.setAntiAlias(true);
        mFeverLayoutPaint.setStyle(Paint.Style.FILL);
        mFeverLayoutPaint.setColor(Color.WHITE);
        mFeverLayoutPaint.setAlpha(255);

        mVerticalLinePaint.setStrokeWidth(1);
        mVerticalLinePaint.setAntiAlias(true);
        mVerticalLinePaint.setTextSize(mBottomTextSize);
        mVerticalLinePaint.setColor(Color.GRAY);
        mVerticalLinePaint.setAlpha(255);

        mVerticalLinePaintLine.setStrokeWidth(2);
        mVerticalLinePaintLine.setAntiAlias(true);
        mVerticalLinePaintLine.setTextSize(mBottomTextSize);
        mVerticalLinePaintLine.setColor(Color.parseColor("#F6F8F7"));

        mFeverStandardLinePaint.setAntiAlias(true);
        mFeverStandardLinePaint.setStyle(Paint.Style.STROKE);
        mFeverStandardLinePaint.setStrokeWidth(1);
        mFeverStandardLinePaint.setColor(Color.RED);
        mFeverStandardLinePaint.setAlpha(60);

        mGrayHorizontalLinePaint.setAntiAlias(true);
        mGrayHorizontalLinePaint.setStyle(Paint.Style.STROKE);
        mGrayHorizontalLinePaint.setStrokeWidth(2);
        mGrayHorizontalLinePaint.setColor(Color.parseColor("#F5F5F5"));

        // The later setStrokeWidth(3) replaces this value, so curves are stroked 3 px wide.
        mGreenTempPaint.setStrokeWidth(mStrokeWidth);
        mGreenTempPaint.setAntiAlias(true);
        mGreenTempPaint.setStyle(Paint.Style.STROKE);
        mGreenTempPaint.setStrokeWidth(3);
        mGreenTempPaint.setStrokeJoin(Paint.Join.ROUND);

        mRedTempPaint.setStrokeWidth(mStrokeWidth);
        mRedTempPaint.setAntiAlias(true);
        mRedTempPaint.setStyle(Paint.Style.STROKE);
        mRedTempPaint.setStrokeWidth(3);
        mRedTempPaint.setStrokeJoin(Paint.Join.ROUND);

        mTempValuePaint.setAntiAlias(true);
        mTempValuePaint.setColor(Color.WHITE);
        float mTempTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                14, getResources().getDisplayMetrics());
        mTempValuePaint.setTextSize(mTempTextSize);
    }

    // call this method will clear all data, then call adddata again to refresh the data
    public void setStartEndDate(String startDate) {
        // The midnight of this day becomes x = 0 for every reading in getTimesMorning.
        mQueryDay = startDate;
        clearData();
    }

    /**
     * This method will refresh whole data
     *
     * @param cutedAllTempLists
     */
    public void addTempValueListsData(List<List<HistoryTempBean>> cutedAllTempLists, int tempUnit, float alert) {
        // The alert value is compared directly with each bean's number, so it must be in the same
        // unit as the readings. The list is kept, not copied, and its beans are clamped in place
        // later.
        mAlertTempValue = alert;
        mTempUnit = tempUnit;
        mAllTempInfoLists = cutedAllTempLists;
        clearData();
    }

    /**
     * Leaves the bitmap as it is but forces a full recompute and repaint. postInvalidate lets
     * callers run off the UI thread.
     */
    private void clearData() {
        measure = false;
        isFinish = false;

        mFeverPointfLists.clear();
        mAllTempPointsLists.clear();
        // force gc to free mem
        System.gc();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!measure) {
            // Example: height 300 and label size 36 px give end 300 - 36 - 20 = 244, start 10, and
            // 234 / 15 = 15.6 px per degree. An alert of 37.5 then puts the fever line at 10 +
            // 15.6 * 7.5 = 127.
            mHeight = getHeight();
            mWidth = getWidth();

            mTempLayoutStartY = mTempValueImvHeight + 10;
            mTempLayoutEndY = mHeight - mBottomTextSize - 20;

            // the height of each space.
            mScaleHeight = (mTempLayoutEndY - mTempLayoutStartY) / (mMaxTempValue - mMinTempValue);

            // the y value of the fever temp standard value.
            mFeverValueStartY = mTempLayoutStartY + mScaleHeight * (mMaxTempValue - mAlertTempValue);

            mBottomTextList.clear();
            // Pixels per minute scale with the screen count. With a 1080 px screen, one screen
            // gives 0.75 px per minute and 12 screens give 9. Each label marks the middle of a
            // pair of grid columns.
            switch (mScreenCount) {
                case 1:
                    mScaleWidth = mScreenWidth / mDayMinutes;

                    mBottomTextList.add("03:00");
                    mBottomTextList.add("09:00");
                    mBottomTextList.add("15:00");
                    mBottomTextList.add("21:00");
                    break;
                case 2:
                    mScaleWidth = 2 * mScreenWidth / mDayMinutes;

                    mBottomTextList.add("01:30");
                    mBottomTextList.add("04:30");
                    mBottomTextList.add("07:30");
                    mBottomTextList.add("10:30");
                    mBottomTextList.add("13:30");
                    mBottomTextList.add("16:30");
                    mBottomTextList.add("19:30");
                    mBottomTextList.add("22:30");
                    break;
                case 12:
                    mScaleWidth = 12 * mScreenWidth / mDayMinutes;

                    mBottomTextList.add("00:15");
                    mBottomTextList.add("00:45");
                    mBottomTextList.add("01:15");
                    mBottomTextList.add("01:45");
                    mBottomTextList.add("02:15");
                    mBottomTextList.add("02:45");
                    mBottomTextList.add("03:15");
                    mBottomTextList.add("03:45");
                    mBottomTextList.add("04:15");
                    mBottomTextList.add("04:45");
                    mBottomTextList.add("05:15");
                    mBottomTextList.add("05:45");
                    mBottomTextList.add("06:15");
                    mBottomTextList.add("06:45");
                    mBottomTextList.add("07:15");
                    mBottomTextList.add("07:45");
                    mBottomTextList.add("08:15");
                    mBottomTextList.add("08:45");
                    mBottomTextList.add("09:15");
                    mBottomTextList.add("09:45");
                    mBottomTextList.add("10:15");
                    mBottomTextList.add("10:45");
                    mBottomTextList.add("11:15");
                    mBottomTextList.add("11:45");
                    mBottomTextList.add("12:15");
                    mBottomTextList.add("12:45");
                    mBottomTextList.add("13:15");
                    mBottomTextList.add("13:45");
                    mBottomTextList.add("14:15");
                    mBottomTextList.add("14:45");
                    mBottomTextList.add("15:15");
                    mBottomTextList.add("15:45");
                    mBottomTextList.add("16:15");
                    mBottomTextList.add("16:45");
                    mBottomTextList.add("17:15");
                    mBottomTextList.add("17:45");
                    mBottomTextList.add("18:15");
                    mBottomTextList.add("18:45");
                    mBottomTextList.add("19:15");
                    mBottomTextList.add("19:45");
                    mBottomTextList.add("20:15");
                    mBottomTextList.add("20:45");
                    mBottomTextList.add("21:15");
                    mBottomTextList.add("21:45");
                    mBottomTextList.add("22:15");
                    mBottomTextList.add("22:45");
                    mBottomTextList.add("23:15");
                    mBottomTextList.add("23:45");
                    break;
            }
            // Point lists depend on the scales just computed, so they are rebuilt here rather than
            // when data arrives.
            mFeverPointfLists.clear();
            mAllTempPointsLists.clear();
            for (List<HistoryTempBean> historyTempBeans : mAllTempInfoLists) {
                getFeverLists(historyTempBeans);
            }
            measure = true;
        }

        if (mDrawBitmap == null || mDrawCanvas == null) {
            mDrawBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mDrawCanvas = new Canvas(mDrawBitmap);
        }

        // Order sets the layering: white band, grid, alert line and baseline first, then green
        // curves, and red segments last so they cover the green ones.
        if (!isFinish) {
            mDrawBitmap.eraseColor(Color.TRANSPARENT);
            drawFeverLayoutBg();
            drawtVerticalTimeCutLine();
            drawFeverStandardLine();
            drawGrayHorizontalLine();
            drawGreenTempValueLine();
            drawRedTempValueLine();
            isFinish = true;
            // Reports the number of fever segments across all runs after each full render.
            mChangeListener.feverCount(mFeverPointfLists.size());
        }

        if (isDown) {
        }

        // Runs on every frame; only the copy of the cached bitmap is repeated.
        canvas.drawBitmap(mDrawBitmap, 0, 0, mDrawPaint);
    }

    /**
     * Get the time distance in minutes between the time and 00:00:00 of the query day
     *
     * @param timeValue format: yyyy-MM-dd HH:mm:ss
     */
    private int getTimesMorning(String timeValue) {
        // Returns whole minutes since the query day's midnight, with both times truncated to
        // minutes first. A reading at 14:30:45 gives 870, and a reading from the next day gives
        // more than 1440.
        Date startDate = null;
        Date time = null;
        try {
            startDate = simpleDateFormat.parse(mQueryDay + " 00:00:00");
            time = simpleDateFormat.parse(timeValue);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int zeroTime = (int) ((time.getTime() / 1000 / 60) - (startDate.getTime() / 1000 / 60));
        return zeroTime;
    }

    /**
     * Vertical time cut line
     */
    private void drawtVerticalTimeCutLine() {
        // Uses the view's measured width, while points use mScreenWidth. Grid and curves line up
        // when the width equals mScreenCount * mScreenWidth, which measureWidth gives unless the
        // parent forces another size.
        float timeLineItemWidth = mWidth / (mMinuteCount * mScreenCount);
        int verticalLineCount = mMinuteCount * mScreenCount;
        // Starts at 1 and stops before the last column, so no line falls on either edge.
        for (int i = 1; i < verticalLineCount; i++) {
            float x = timeLineItemWidth * i;
            mDrawCanvas.drawLine(x, mTempLayoutStartY, x, mTempLayoutEndY, mVerticalLinePaintLine);

            if (mBottomTextList != null) {
                String value = "";
                // Odd gridline i takes label i / 2, so gridlines 1, 3, 5 and 7 take labels 0 to 3.
                // Even gridlines draw an empty string, which shows nothing.
                if (i == 1) {
                    value = mBottomTextList.get(0);
                } else if (i % 2 != 0) {
                    value = mBottomTextList.get(i / 2);
                }
                float textWidth = mVerticalLinePaint.measureText(value, 0, value.length());
                mDrawCanvas.drawText(value, x - (textWidth / 2), mTempLayoutEndY + mBottomTextSize, mVerticalLinePaint);
            }
        }
    }

    /**
     * Only the band above the alert line is painted; below it the view's white background shows.
     */
    private void drawFeverLayoutBg() {
        // from the left top down to the fever standard line.
        mDrawCanvas.drawRect(0, mTempLayoutStartY, mWidth, mFeverValueStartY, mFeverLayoutPaint);
    }

    private void drawFeverStandardLine() {
        mDrawCanvas.drawLine(0, mFeverValueStartY, mWidth, mFeverValueStartY, mFeverStandardLinePaint);
    }

    private void drawFeverThreshold() {
        // Writes the alert value at the left end of the alert line with that line's paint.
        mDrawCanvas.drawText(String.valueOf(mAlertTempValue), 0, mFeverValueStartY, mFeverStandardLinePaint);
    }

    private void drawGrayHorizontalLine() {
        mDrawCanvas.drawLine(0, mTempLayoutEndY, mWidth, mTempLayoutEndY, mGrayHorizontalLinePaint);
    }

    /**
     * The paint is restored at the start of each run because the previous run's fill changed its
     * color, alpha and style.
     */
    private void drawGreenTempValueLine() {
        for (List<PointF> pointfs : mAllTempPointsLists) {
            mGreenLinePath.reset();
            mGreenAreaPath.reset();

            mGreenTempPaint.setColor(mGreenLineColor);
            mGreenTempPaint.setStyle(Paint.Style.STROKE);
            mGreenTempPaint.setStrokeJoin(Paint.Join.ROUND);
            mGreenTempPaint.setAlpha(255);

            int count = pointfs.size();
            // A run with a single reading is drawn as a lone dot.
            if (count < 2) {
                mGreenTempPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < count; i++) {
                    PointF p = pointfs.get(i);
                    mDrawCanvas.drawPoint(p.x, p.y, mGreenTempPaint);
                }
            } else {
                for (int i = 0; i < count - 1; i++) {
                    PointF startP = pointfs.get(i);
                    PointF endP = pointfs.get(i + 1);

                    // The curve passes through the midpoints between readings and uses each
                    // reading as a control point. For (0,100), (10,80), (20,120) it goes to
                    // (5,90), then to (15,100), and finally to (20,120).
                    float x = (startP.x + endP.x) / 2;
                    float y = (startP.y + endP.y) / 2;

                    if (i == 0) {
                        mGreenLinePath.moveTo(startP.x, startP.y);
                        // The fill outline starts 5 px below the first reading, then closes down
                        // to the baseline.
                        mGreenAreaPath.moveTo(startP.x, startP.y + 5);
                    }

                    mGreenLinePath.quadTo(startP.x, startP.y, x, y);
                    mGreenAreaPath.quadTo(startP.x, startP.y, x, y);
                }

                PointF lastP = pointfs.get(count - 1);
                mGreenLinePath.quadTo(lastP.x, lastP.y, lastP.x, lastP.y);
                mGreenAreaPath.quadTo(lastP.x, lastP.y, lastP.x, lastP.y);
                mDrawCanvas.drawPath(mGreenLinePath, mGreenTempPaint);

                // fill the green area.
                mGreenTempPaint.setColor(mGreenAreaColor);
                mGreenTempPaint.setAlpha(20);
                mGreenTempPaint.setStyle(Paint.Style.FILL);
                // Closing to the baseline fills everything under the curve at low alpha.
                mGreenAreaPath.lineTo(lastP.x, mTempLayoutEndY);
                mGreenAreaPath.lineTo(pointfs.get(0).x, mTempLayoutEndY);
                mDrawCanvas.drawPath(mGreenAreaPath, mGreenTempPaint);
            }
        }
    }

    private void drawRedTempValueLine() {
        // Same smoothing as the green curves, but the fill closes onto the alert line so only the
        // part above it is shaded.
        for (List<PointF> redPointfs : mFeverPointfLists) {
            mRedLinePath.reset();
            mRedAreaPath.reset();

            mRedTempPaint.setStyle(Paint.Style.STROKE);
            mRedTempPaint.setStrokeJoin(Paint.Join.ROUND);
            mRedTempPaint.setColor(mRedLineColor);
            mRedTempPaint.setAlpha(255);

            int redPointCount = redPointfs.size();
            if (redPointCount < 2) {
                mRedTempPaint.setStyle(Paint.Style.STROKE);
                for (int i = 0; i < redPointCount; i++) {
                    PointF p = redPointfs.get(i);
                    mDrawCanvas.drawPoint(p.x, p.y, mRedTempPaint);
                }
            } else {
                for (int i = 0; i < redPointCount - 1; i++) {
                    PointF redStartP = redPointfs.get(i);
                    PointF redEndP = redPointfs.get(i + 1);

                    float x = (redStartP.x + redEndP.x) / 2;
                    float y = (redStartP.y + redEndP.y) / 2;

                    if (i == 0) {
                        mRedLinePath.moveTo(redStartP.x, redStartP.y);
                        mRedAreaPath.moveTo(redStartP.x, redStartP.y + 5);
                    }

                    mRedLinePath.quadTo(redStartP.x, redStartP.y, x, y);
                    mRedAreaPath.quadTo(redStartP.x, redStartP.y, x, y);
                }

                PointF lastP = redPointfs.get(redPointCount - 1);
                mRedLinePath.quadTo(lastP.x, lastP.y, lastP.x, lastP.y);
                mRedAreaPath.quadTo(lastP.x, lastP.y, lastP.x, lastP.y);
                mDrawCanvas.drawPath(mRedLinePath, mRedTempPaint);

                // fill the red area.
                mRedTempPaint.setColor(mRedAreaColor);
                mRedTempPaint.setAlpha(100);
                mRedTempPaint.setStyle(Paint.Style.FILL);
                mRedAreaPath.lineTo(lastP.x, mFeverValueStartY);
                mRedAreaPath.lineTo(redPointfs.get(0).x, mFeverValueStartY);
                mDrawCanvas.drawPath(mRedAreaPath, mRedTempPaint);
            }
        }
    }

    public void switchLineLengthByTouch(int stauts) {
        // Any other value keeps the current screen count but still forces a relayout and a redraw.
        switch (stauts) {
            case 1:
                mScreenCount = 1;
                getResources().getString(R.string.history_temp_twenty_four_hour_text);
                break;
            case 2:
                mScreenCount = 2;
                getResources().getString(R.string.history_temp_twelve_hour_text);
                break;
            case 12:
                mScreenCount = 12;
                getResources().getString(R.string.history_temp_two_hour_text);
                break;
        }

        measure = false;
        isFinish = false;
        // requestLayout lets onMeasure recompute the width for the new count, and the null bitmap
        // is recreated at that size.
        mDrawBitmap = null;
        requestLayout();
    }

    /**
     * Pixel x of the reading last tested in screenOnClick, used by drawTempValueLayout to place
     * the marker.
     */
    private float numX;

    public void screenOnClick(boolean isDraw, float x) {
        // Acts only when the pressed state changes, so repeated calls with the same state do
        // nothing.
        if (isDown != isDraw) {
            isDown = isDraw;

            if (isDown) {
                boolean flag = false;
                // Picks the first reading in run order whose x is within mOffset of the touch.
                // With 0.75 px per minute, a reading at 600 minutes sits at x = 450, and a touch
                // at 455 selects it. The flag stops the later runs from being scanned.
                for (List<HistoryTempBean> list : mAllTempInfoLists) {
                    int count = list.size();
                    for (int i = 0; i < count && !flag; i++) {
                        HistoryTempBean h = list.get(i);
                        numX = getTimesMorning(h.getDate()) * mScaleWidth;
                        if (Math.abs(x - numX) <= mOffset) {
                            mClickHistoryBean = h;
                            flag = true;
                            break;
                        }
                    }
                }
            } else {
                mClickHistoryBean = null;
            }

            // The marker lives inside the cached bitmap, so any change of selection needs a full
            // re-render.
            isFinish = false;
            mDrawBitmap = null;
            postInvalidate();
        }
    }

    private void drawTempValueLayout() {
        float y = mTempLayoutEndY - mClickHistoryBean.getNum() * mScaleHeight;

        mDrawCanvas.drawBitmap(mWhileCircleBm, numX - (mWhileCircleBm.getWidth() / 2),
                y - (mWhileCircleBm.getHeight() / 2), mTempValuePaint);

        // Decodes a new mutable copy each time so the value can be drawn onto the background
        // without touching the shared resource.
        if (mClickHistoryBean.getNum() >= mAlertTempValue) {
            mTempValueBgBm = BitmapFactory.decodeResource(getResources(), R.drawable.temp_value_text_red_bg).copy(Bitmap.Config.ARGB_8888, true);
        } else {
            mTempValueBgBm = BitmapFactory.decodeResource(getResources(), R.drawable.temp_value_text_green_bg).copy(Bitmap.Config.ARGB_8888, true);
        }

        Canvas canvas = new Canvas(mTempValueBgBm);

        String value;
        // Two decimals: 37.456 shows as 37.46 followed by the degree sign.
        if (mTempUnit == 0) {
            value = df.format(mClickHistoryBean.getNum()) + "\u2103";
        } else {
            value = df.format(Constants.tempConvert(mClickHistoryBean.getNum())) + "\u2109";
        }

        float bgHeight = mTempValueBgBm.getHeight();
        float bgWidth = mTempValueBgBm.getWidth();

        int textWidth = (int) mTempValuePaint.measureText(value, 0, value.length());
        // The text is centered across the background, with its baseline one text height above the
        // background's bottom. The background is centered on numX, 5 px from the top.
        canvas.drawText(value, bgWidth / 2 - textWidth / 2, bgHeight - mTempValueTextSize, mTempValuePaint);
        mDrawCanvas.drawBitmap(mTempValueBgBm, numX - bgWidth / 2, 5, mTempValuePaint);
    }

    /**
     * Returns false so the view's own touch handling still receives each event.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eventCount = event.getPointerCount();

            if (eventCount == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
                mOldX = event.getX();
                mOldY = event.getY();
                // The scroll view takes the rest of the gesture, so no up may reach this view: a
                // new down first ends the previous press.
                screenOnClick(false, 0);
                screenOnClick(true, event.getX());
            }

            if (eventCount == 1 && event.getAction() == MotionEvent.ACTION_UP) {
                screenOnClick(false, 0);
            }

            // A move of more than 10 px on either axis drops the selection, so dragging the chart
            // leaves no marker.
            if (eventCount == 1 && event.getAction() == MotionEvent.ACTION_MOVE) {
                float x = event.getX();
                float y = event.getY();
                if (Math.abs(x - mOldX) > 10 || Math.abs(y - mOldY) > 10) {
                    screenOnClick(false, 0);
                }
            }
            return false;
        }
    };

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is taken from the parent's size whatever the mode; only the width depends on
        // the zoom.
        setMeasuredDimension(measureWidth(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Example: a 1080 px screen with 12 screens gives 12960 when the size is unspecified, or 2000
     * under an AT_MOST limit of 2000.
     */
    private int measureWidth(int widthMeasureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = (int) (mScreenCount * mScreenWidth);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Clamps each reading in place, maps it to a point, and splits out fever segments. With alert
     * 37.5 and readings 36, 38, 39, 37 at x 0, 10, 20, 30, one segment is built: the anchor (10,
     * alertY), the points at x 10 and 20, and the closing anchor ((20 + 30) / 2 = 25, alertY).
     */
    private void getFeverLists(List<HistoryTempBean> allLists) {
        List<PointF> allLinePointLists;
        List<PointF> tempPointfs;
        int tempDataCount = allLists.size();

        if (tempDataCount == 0) {
            return;
        }

        allLinePointLists = new ArrayList<PointF>();
        tempPointfs = new ArrayList<PointF>();

        for (int i = 0; i < tempDataCount; i++) {
            HistoryTempBean iTempObj = allLists.get(i);

            // limit the max value.
            if (iTempObj.getNum() > mMaxTempValue) {
                iTempObj.setNum(mMaxTempValue);
            }

            // limit the min value.
            if (iTempObj.getNum() < mMinTempValue) {
                iTempObj.setNum(mMinTempValue);
            }

            PointF point = new PointF();
            int minsCount = getTimesMorning(iTempObj.getDate());
            point.x = minsCount * mScaleWidth;
            point.y = mTempLayoutEndY - (iTempObj.getNum() - mMinTempValue) * mScaleHeight;
            allLinePointLists.add(point);

            HistoryTempBean beforeObj;
            // The first reading is compared with itself, so a closing anchor is never attempted
            // while the segment list is empty.
            if (i == 0) {
                beforeObj = allLists.get(i);
            } else {
                beforeObj = allLists.get(i - 1);
            }

            if (iTempObj.getNum() < mAlertTempValue) {
                if (beforeObj.getNum() >= mAlertTempValue) {
                    tempPointfs.add(new PointF((tempPointfs.get(tempPointfs.size() - 1).x + point.x) / 2, mFeverValueStartY));
                    mFeverPointfLists.add(tempPointfs);
                    tempPointfs = new ArrayList<PointF>();
                }
            } else {
                // A new segment first gets an anchor on the alert line under its first reading, so
                // its fill starts from the line.
                if (tempPointfs != null && tempPointfs.size() == 0) {
                    tempPointfs.add(new PointF(point.x, mFeverValueStartY));
                }
                tempPointfs.add(point);
            }
        }
        // A segment still open at the end of the run is kept without a closing anchor.
        if (tempPointfs.size() > 0) {
            mFeverPointfLists.add(tempPointfs);
        }
        mAllTempPointsLists.add(allLinePointLists);
    }

    public void setHisoryLineListener(OnHisoryLineDataListener listener) {
        this.mChangeListener = listener;
    }

    /**
     * feverCount receives the total number of red segments after each full render.
     */
    public interface OnHisoryLineDataListener {
        public void feverCount(int count);
    }
}
