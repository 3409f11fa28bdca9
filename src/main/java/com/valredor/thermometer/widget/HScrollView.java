/*
 * Horizontal scroll view that listens to its own touches. A two-finger pinch steps a zoom level
 * through 1, 2 and 4 and reports each change to ZoomListener. At level 1, a one-finger swipe
 * longer than mTouchDistance reports a left or right edge to OnScrollStopListner. At other levels,
 * lifting the finger starts a check every newCheck ms that waits until the scroll position stops
 * changing. It then reports the stop and whether the view rests at the left edge, right edge or
 * middle.
 */
package com.valredor.thermometer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class HScrollView extends HorizontalScrollView implements
		View.OnTouchListener {

	private ZoomListener listener;
	
	/**
	 * Distance between the two fingers when the second one touched down. The pinch result is
	 * measured against it.
	 */
	double nLenStart = 0;
	
	public void setZoomListener(ZoomListener listener){
		this.listener = listener;
	}

	
	
	// two-finger pinch zooms, single-finger swipe pages
	public boolean onTouch(android.view.View view, android.view.MotionEvent event) { 
	    int eventCount = event.getPointerCount();
	    final int action = event.getAction();
	    // Masking strips the pointer index, so a second finger going down matches
	    // ACTION_POINTER_DOWN.
	    if(((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
	    		&& (2 == eventCount) )
	    { 
	        int x = (int)event.getX(0) - (int)event.getX(1); 
	        int y = (int)event.getY(0) - (int)event.getY(1); 
	    
	        // Straight-line finger distance; dx 30 and dy 40 give 50.
	        nLenStart = Math.sqrt((double)x * x + (double)y * y);
	    }
	    else if(((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP)
	    		&& (2 == eventCount) )
	    { 
	    	int x = (int)event.getX(0) - (int)event.getX(1); 
	        int y = (int)event.getY(0) - (int)event.getY(1); 
	        double nLenEnd = Math.sqrt((double)x * x + (double)y * y); 
	        double lenIncrease = nLenEnd - nLenStart;
	        double lenDecrease = nLenStart - nLenEnd;
	        // A change of more than 12 pixels is needed. Starting at 50 and ending at 70 is an
	        // increase of 20, which zooms in; a change within 12 does nothing.
	        if (lenIncrease > 12) { 
	        	fangDa();
	        } 
	        else if (lenDecrease > 12) { 
	        	suoXiao();
	        } 
	        
	        // The pinch end is consumed here, so the scroll view does not also handle it.
	        return true;
	    }
	    
	
		if (event.getAction() == MotionEvent.ACTION_DOWN &&(1 == eventCount) ) {

			mOldDownPointX = event.getX();

		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& (1 == eventCount) ) {
			if (mLineLengthStatus == 1) {
				float newUpPointX = event.getX();

				// A finger moving right reports the left edge, and moving left reports the right
				// edge. Down at 100 and up at 200 gives a distance of 100, which passes the
				// 60-pixel threshold.
				if (onScrollstopListner != null && newUpPointX > mOldDownPointX
						&& Math.abs(newUpPointX - mOldDownPointX) > mTouchDistance)
				{
					onScrollstopListner.onScrollToLeftEdge();
				} 
				else if (onScrollstopListner != null && newUpPointX < mOldDownPointX&& Math.abs(newUpPointX - mOldDownPointX) > mTouchDistance)
				{
					onScrollstopListner.onScrollToRightEdge();
				}
			}else{
				startScrollerTask();
			}
		}

		// Hands every remaining event to the normal scroll handling, so dragging still scrolls the
		// content.
		return super.onTouchEvent(event); 
	} 
	 
	public void fangDa()
	{
		// Doubling only from 1 or 2 keeps the level at most 4.
		if (mLineLengthStatus <= 2)
		{
			mLineLengthStatus *= 2;
			if (listener != null)
			{
				listener.changeScreenStatus(mLineLengthStatus);
			}
		}
	}

	public void suoXiao()
	{
		// Halving only from 2 or 4 keeps the level at least 1.
		if (mLineLengthStatus >= 2)
		{
			mLineLengthStatus /= 2;
			if (listener != null)
			{
				listener.changeScreenStatus(mLineLengthStatus);
			}
		}
	}


	public interface ZoomListener{
		public void changeScreenStatus(int changeStatus);
	}
	
	public HScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
		// Compares the current scroll offset with the one saved before the delay. If they are
		// equal, scrolling has stopped; otherwise it saves the new offset and checks again after
		// newCheck ms. The right-edge test reads the first child, so the view needs a child by
		// then.
		scrollerTask = new Runnable() {
			public void run() {
				int newPosition = getScrollX();
				if (intitPosition - newPosition == 0) {
					if (onScrollstopListner != null) {
						onScrollstopListner.onScrollStoped();

						Rect outRect = new Rect();

						getDrawingRect(outRect);

						if (getScrollX() == 0) {
							onScrollstopListner.onScrollToLeftEdge();

						} else if (getScrollX() >= getChildAt(0).getWidth()
								- getWidth()) {
							onScrollstopListner.onScrollToRightEdge();

						} else {
							onScrollstopListner.onScrollToMiddle();
						}

					}
				} else {
					intitPosition = getScrollX();
					HScrollView.this.postDelayed(scrollerTask, newCheck);

				}

			}
		};
	}

	/**
	 * Delay between scroll-position checks, in milliseconds.
	 */
	private int newCheck = 100;

	/**
	 * Minimum horizontal swipe length in pixels, used only at zoom level 1.
	 */
	private float mTouchDistance = 60;

	private int mLineLengthStatus = 1;

	private float mOldDownPointX;

	private int intitPosition;

	private Runnable scrollerTask;

	private OnScrollStopListner onScrollstopListner;

	public interface OnScrollStopListner {
		void onScrollStoped();

		void onScrollToRightEdge();

		void onScrollToLeftEdge();

		void onScrollToMiddle();

	}

	public void setOnScrollStopListner(OnScrollStopListner listner) {
		onScrollstopListner = listner;
	}

	/**
	 * Records the starting offset before scheduling, so the first check compares against the
	 * position when the finger lifted.
	 */
	public void startScrollerTask() {
		intitPosition = getScrollX();
		this.postDelayed(scrollerTask, newCheck);
	}

}
