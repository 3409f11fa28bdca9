/*
 * Draws one calendar day as a custom View. setData stores the date and whether it falls in the
 * displayed month. onDraw then fills the background and draws the day number. Before the number it
 * may draw a ring for today, a filled disc when selected and a small dot when bgState is 1. Touch
 * and key events share the bTouchedDown and bSelected flags with drawing and forward a click to
 * the registered OnItemClick.
 */
package com.valredor.thermometer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * A single day cell of the calendar widget.
 */
public class DateWidgetDayCell extends View {

	/**
	 * Starts in sp and is replaced by pixels in the constructor. It also serves as the radius of
	 * the today and selection circles.
	 */
	private int fTextSize = 16;

	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}

	private OnItemClick itemClick = null;

	private Paint pt = new Paint();
	private RectF rect = new RectF();

	private String sDate = "";
	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;
	private boolean bSelected = false;
	private boolean bIsActiveMonth = false;
	private boolean bToday = false;
	private boolean bTouchedDown = false;
	private boolean bHoliday = false;
	/**
	 * Only the value 1 changes the drawing: drawDayNumber then adds the small dot under the
	 * number.
	 */
	private int bgState = 0;

	public int getBgState() {
		return bgState;
	}

	public void setBgState(int bgState) {
		this.bgState = bgState;
	}

	/**
	 * @param context
	 * @param iWidth
	 *            cell width
	 * @param iHeight
	 *            cell height
	 */
	public DateWidgetDayCell(Context context, int iWidth, int iHeight) {
		super(context);
		setFocusable(true);
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncating rounds to the nearest pixel. With scaledDensity 2 the size
		// becomes 16 * 2 + 0.5 = 32.5, which truncates to 32.
		fTextSize = (int) (fTextSize * scale + 0.5f);
		// These are LinearLayout params, and the requested height is cut by 20 pixels. A 100 by
		// 100 cell is laid out as 100 by 80.
		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(iWidth, iHeight-20);
		setLayoutParams(Params);
	}

	public Calendar getDate() {
		Calendar calDate = Calendar.getInstance();
		// clear() zeroes every field first, so the result is midnight of the stored day with
		// nothing left over from the current time. The month is the 0-based Calendar value as
		// stored by setData.
		calDate.clear();
		calDate.set(Calendar.YEAR, iDateYear);
		calDate.set(Calendar.MONTH, iDateMonth);
		calDate.set(Calendar.DAY_OF_MONTH, iDateDay);
		return calDate;
	}

	/**
	 * Only months are compared, not years, so iMonth and iActiveMonth must use the same base. A
	 * day whose month differs is drawn in the other-month font color.
	 */
	public void setData(int iYear, int iMonth, int iDay, Boolean bToday,int iActiveMonth) {
		iDateYear = iYear;
		iDateMonth = iMonth;
		iDateDay = iDay;
		sDate = Integer.toString(iDateDay);
		bIsActiveMonth = (iDateMonth == iActiveMonth);
		this.bToday = bToday;
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth(), getHeight());
		// Shrinks the drawing rect by one pixel on every side, leaving a gap between neighbouring
		// cells.
		rect.inset(1, 1);
		boolean bFocused = IsViewFocused();
		drawDayView(canvas, bFocused);
		drawDayNumber(canvas);
	}

	public boolean IsViewFocused() {
		return isFocused() || bTouchedDown;
	}

	private void drawDayView(Canvas canvas, boolean bFocused) {
		LinearGradient lGradBkg = null;
			// getColorBkg ignores both flags and always returns ColorUtil.Calendar_DayBgColor, so
			// every cell gets the same fill.
			pt.setColor(getColorBkg(bHoliday, bToday));
			canvas.drawRect(rect, pt);
			if (null != lGradBkg) {
				pt.setShader(lGradBkg);
				canvas.drawRect(rect, pt);
			}
		}

	private int getMonth() {
		Calendar c = getDate();
		// Calendar months are 0-based, so 1 is added to return January as 1.
		return c.get(Calendar.MONTH) + 1;
	}

	private int getDay() {
		Calendar c = getDate();
		return c.get(Calendar.DAY_OF_MONTH);
	}

	private int getYear() {
		Calendar c = getDate();
		return c.get(Calendar.YEAR);
	}

	public void drawDayNumber(Canvas canvas) {
		// Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas from
		// here on.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		pt.setTypeface(null);
		pt.setAntiAlias(true);
		pt.setShader(null);
		pt.setFakeBoldText(true);
		pt.setTextSize(fTextSize);
		pt.setColor(ColorUtil.isPresentMonth_FontColor);
		pt.setUnderlineText(false);
		// days outside the displayed month use a different color
		if(!bIsActiveMonth){
			pt.setColor(ColorUtil.unPresentMonth_FontColor);
		} 
		// Centers the number horizontally. Take rect.left 1, rect width 96 and text width 20: 1 +
		// 48 - 10 = 39.
		int iPosX = (int) rect.left + ((int) rect.width() >> 1)
				- ((int) pt.measureText(sDate) >> 1);
		// Centers the text block vertically and lifts the baseline by the font's bottom. With
		// height 80 and text height 30, this is 80 - 25 - bottom.
		int iPosY = (int) (getHeight() - (getHeight() - getTextHeight()) / 2 - pt
				.getFontMetrics().bottom);
		// The circles are drawn before the number so the text stays on top. Both use width / 2 for
		// x and y, minus 10 for y. If a day is both today and selected, the filled disc is painted
		// after the ring.
		if (bToday) {
	    	drawTodayCircle(canvas, this.getWidth() / 2,this.getWidth() / 2);  
		}
		if(bSelected){
			drawSelectPoint(canvas, this.getWidth()/2, this.getWidth() / 2);
		}
		if(bgState==1){
			drawFoeverStatus(canvas, iPosY);
		}
		// The number is painted last, over any circle or dot.
		canvas.drawText(sDate, iPosX, iPosY, pt);
		pt.setUnderlineText(false);
	}

	// outlined circle marking today
    private void drawTodayCircle(Canvas canvas, float x, int y){  
    	Paint myPaint = new Paint(); 
        myPaint.setStrokeWidth(3);  
        myPaint.setAntiAlias(true);  
        myPaint.setStyle(Paint.Style.STROKE); 
        int color = Color.parseColor("#A5D6C1");
        myPaint.setColor(color);
        canvas.drawCircle(x, y-10, fTextSize, myPaint);
    	
    } 
    
    // filled circle marking the selected day
    private void drawSelectPoint(Canvas canvas,float x,int y){
    	Paint myPaint = new Paint(); 
        myPaint.setStrokeWidth(3);  
        myPaint.setAntiAlias(true);  
        myPaint.setStyle(Paint.Style.FILL); 
        int color = Color.parseColor("#40D77F");
        myPaint.setColor(color);
        canvas.drawCircle(x, y-10, fTextSize, myPaint);
    }
	
    // small dot below the day number
    private void drawFoeverStatus(Canvas canvas,int y){
    	Paint myPaint = new Paint(); 
        myPaint.setStrokeWidth(3);  
        myPaint.setAntiAlias(true);  
        myPaint.setStyle(Paint.Style.FILL); 
        int color = Color.parseColor("#1ABA5C");
        myPaint.setColor(color);
        
        // Converts 3dp into pixels for the dot radius; at density 2 this gives 6. The dot's center
        // sits radius + 5 below the baseline, so its top edge is 5 pixels under the text.
        int radius = getTypedValues(3);
        
    	canvas.drawCircle(this.getWidth() / 2, y+ radius+5, radius, myPaint);
    }
    
    private int getTypedValues(int values){
    	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, values, getResources().getDisplayMetrics());
    }
    
	private int getTextHeight() {
		// ascent is negative, so negating it and adding descent gives the full text height.
		return (int) (-pt.ascent() + pt.descent());
	}

	public static int getColorBkg(boolean bHoliday, boolean bToday) {
		return ColorUtil.Calendar_DayBgColor;
	}

	/*
	 * @see android.view.View#setSelected(boolean)
	 */
	@Override
	public void setSelected(boolean bEnable) {
		// Redraws only when the state actually changes, so repeated calls with the same value do
		// nothing.
		if (bSelected != bEnable) {
			bSelected = bEnable;
			invalidate();
		}
	}

	public void setItemClick(OnItemClick oi) {
		itemClick = oi;
	}

	public void doItemClick() {
		if (itemClick != null)
			itemClick.OnClick(this);
	}

	/**
	 * Duration of the touch fade in milliseconds. It is static and public, so a change affects
	 * every cell.
	 */
	public static int ANIM_ALPHA_DURATION = 100;

	/*
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bHandled = false;
		// Returning true on DOWN lets the view receive the rest of the gesture. bTouchedDown makes
		// IsViewFocused report true until UP or CANCEL. Only UP fires the click, and MOVE events
		// return false.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			bHandled = true;
			bTouchedDown = true;
			invalidate();
			DateWidgetDayCell.startAlphaAnimIn(this);
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			bHandled = true;
			bTouchedDown = false;
			invalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			bHandled = true;
			bTouchedDown = false;
			invalidate();
			doItemClick();
		}
		return bHandled;
	}

	/*
	 * @see android.view.View#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The click fires for center and enter keys whatever super returned, and super's result is
		// passed back unchanged.
		boolean bResult = super.onKeyDown(keyCode, event);
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				|| (keyCode == KeyEvent.KEYCODE_ENTER)) {
			doItemClick();
		}
		return bResult;
	}

	// brief fade-in feedback on touch
	public static void startAlphaAnimIn(View view) {
		// Fades from half to full opacity over ANIM_ALPHA_DURATION milliseconds, starting at once.
		AlphaAnimation anim = new AlphaAnimation(0.5f, 1);
		anim.setDuration(ANIM_ALPHA_DURATION);
		anim.startNow();
		view.startAnimation(anim);
	}
}
