/*
 * Horizontal pager in which each child fills the whole container and children sit side by side.
 * Drags scroll the content directly. On release, the velocity or the nearest page picks a target
 * page. snapToScreen animates there with a Scroller, and computeScroll drives that animation.
 * Every snap reports the page index to the listener, even when the page does not change.
 */
package com.valredor.thermometer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：每个子View占一屏，滑动后按速度或位置吸附到某一屏，每次换屏都回调 OnViewChange
 */
public class MyScrollLayout extends ViewGroup {

	/**
	 * Fling threshold in pixels per second, because the velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the page shown or being snapped to.
	 */
	private int mCurScreen;
	/**
	 * Last x used for drag scrolling; it is updated on each move so scrolling is incremental.
	 */
	private float mLastMotionX;
	private float mDownX, mDownY;
	private int mTouchSlop;
	private OnViewChangeListener mOnViewChangeListener;

	public interface OnViewChangeListener {
		void OnViewChange(int index);
	}

	public MyScrollLayout(Context context) {
		this(context, null);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is remeasured to exactly the container's size, so each page is one full
		// screen.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Only visible children take a slot, each one width wide: the second visible child
				// starts at x=width.
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mScroller.abortAnimation();
		// Keeps the same page in view after a size change. The old scroll offset was based on the
		// old width.
		scrollTo(mCurScreen * w, 0);
	}

	public void snapToScreen(int whichScreen) {
		// Out-of-range indexes are clamped to the first or last child.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration is 2 ms per pixel: a 480 px move takes 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// Set and reported even when no movement was needed.
		mCurScreen = whichScreen;
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		// Rounds to the nearest page: scrollX 700 and width 480 give (700+240)/480 = 1. A zero
		// width keeps the current page instead of dividing by zero.
		snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
	}

	@Override
	public void computeScroll() {
		// Called by the framework while drawing; each call moves one step and requests another
		// frame until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			// A down only takes over the touch while an animation is still running, so a tap can
			// catch a moving page. Otherwise children get the touch.
			return !mScroller.isFinished();
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// A move is taken over once it passes the touch slop and is more horizontal than
			// vertical. Vertical drags stay with the children.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				// Dragging starts from this point, so the page does not jump by the slop distance.
				mLastMotionX = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (getChildCount() - 1) * getWidth();
			// Moving the finger left increases scrollX. The result is clamped between the first
			// and last page.
			int to = Math.max(0, Math.min(max, getScrollX() + (int) (mLastMotionX - x)));
			scrollTo(to, 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, so the previous page is shown. A
			// fast fling changes one page at most.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// The tracker is recycled at the end of each gesture and obtained again on the next
			// event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Always consumes the event so the rest of the gesture keeps coming here.
		return true;
	}
}
