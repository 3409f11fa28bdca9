// Stand-in for the kankan Android wheel widget: a wheel of items picked by dragging or flinging, snapping to an item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private int itemHeight;
	/** Shift of the items downwards from their resting place, in pixels. */
	private int offset;
	private float lastTouchY;
	private int lastScrollY;
	private VelocityTracker velocityTracker;
	private final Scroller scroller;
	private final Paint linePaint = new Paint();
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (!scroller.computeScrollOffset())
				return;
			int y = scroller.getCurrY();
			int dy = y - lastScrollY;
			lastScrollY = y;
			if (!scrollItems(dy))
				scroller.forceFinished(true);
			if (scroller.isFinished())
				snap();
			else
				postDelayed(this, 16);
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(0xFFB0B0B0);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(NumericWheelAdapter viewAdapter) {
		adapter = viewAdapter;
		itemViews.clear();
		int count = getItemsCount();
		if (currentItem >= count)
			currentItem = Math.max(0, count - 1);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out of range: wrapped round on a cyclic wheel, ignored otherwise. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0)
			return;
		if (index < 0 || index >= count) {
			if (!cyclic)
				return;
			index = (index % count + count) % count;
		}
		scroller.forceFinished(true);
		offset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		if (index == old)
			return;
		currentItem = index;
		for (int i = 0; i < changingListeners.size(); i++)
			changingListeners.get(i).onChanged(this, old, index);
	}

	private View itemView(int index, int width) {
		View view = itemViews.get(index);
		if (view == null) {
			view = adapter.getItem(index);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (itemHeight == 0)
				itemHeight = Math.max(1, view.getMeasuredHeight());
			view.layout(0, 0, width, itemHeight);
			itemViews.put(index, view);
		}
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		itemViews.clear();
		itemHeight = 0;
		if (getItemsCount() > 0)
			itemView(currentItem, width);
		else
			itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(width, resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0)
			return;
		int top = (getHeight() - itemHeight) / 2;
		int range = getHeight() / itemHeight / 2 + 2;
		for (int i = -range; i <= range; i++) {
			int index = currentItem + i;
			if (cyclic)
				index = (index % count + count) % count;
			else if (index < 0 || index >= count)
				continue;
			canvas.save();
			canvas.translate(0, top + i * itemHeight + offset);
			itemView(index, getWidth()).draw(canvas);
			canvas.restore();
		}
		// Only two grey lines mark the centre item, where the library's wheel also draws a centre
		// highlight and top and bottom shadows.
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	/** Moves the items by dy pixels, changing the current item on the way; false once stopped at an end. */
	private boolean scrollItems(int dy) {
		int count = getItemsCount();
		if (count == 0 || itemHeight == 0)
			return false;
		offset += dy;
		while (offset > itemHeight / 2) {
			if (!cyclic && currentItem == 0)
				break;
			offset -= itemHeight;
			changeCurrentItem(currentItem == 0 ? count - 1 : currentItem - 1);
		}
		while (offset < -itemHeight / 2) {
			if (!cyclic && currentItem == count - 1)
				break;
			offset += itemHeight;
			changeCurrentItem(currentItem == count - 1 ? 0 : currentItem + 1);
		}
		boolean moving = true;
		if (!cyclic && ((currentItem == 0 && offset > 0) || (currentItem == count - 1 && offset < 0))) {
			offset = 0;
			moving = false;
		}
		invalidate();
		return moving;
	}

	private void snap() {
		if (offset != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -offset, 200);
			postDelayed(animation, 16);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0)
			return false;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			removeCallbacks(animation);
			lastTouchY = event.getY();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			if (dy != 0) {
				lastTouchY += dy;
				scrollItems(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postDelayed(animation, 16);
			} else {
				snap();
			}
			break;
		}
		return true;
	}
}
