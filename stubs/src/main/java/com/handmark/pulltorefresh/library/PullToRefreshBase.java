// Stand-in for Android-PullToRefresh (handmark): a list that reports a pull down at its top or up at its end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pulling only shows or hides a plain text label above or below the list. The library instead
 * slides in a header or footer with an arrow or spinner, and moves the list along with the finger.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The loading labels of the header and footer. */
	public class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
			updateLabel();
		}
	}

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();
	private final int touchSlop;
	private final int releaseDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> onRefreshListener;
	private CharSequence lastUpdatedLabel;
	private float initialY;
	/** The label being pulled out, or null. */
	private TextView pulling;
	private boolean release;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		releaseDistance = (int) (48 * getResources().getDisplayMetrics().density);
		header = label(context);
		footer = label(context);
		refreshableView = createRefreshableView(context, attrs);
		// the XML attributes are meant for the list; id, background and padding stay with this view
		refreshableView.setId(android.R.id.list);
		refreshableView.setBackground(null);
		refreshableView.setPadding(0, 0, 0, 0);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView label(Context context) {
		TextView label = new TextView(context);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		label.setPadding(padding, padding, padding, padding);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(GONE);
		return label;
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return loadingLayoutProxy;
	}

	public void onRefreshComplete() {
		refreshing = false;
		pulling = null;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	private void updateLabel() {
		if (pulling == null)
			return;
		String state = refreshing ? "Loading…" : release ? "Release to refresh" : "Pull to refresh";
		pulling.setText(lastUpdatedLabel == null ? state : state + "\n" + lastUpdatedLabel);
		pulling.setVisibility(VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			pulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - initialY;
			if (dy > touchSlop && mode != Mode.PULL_FROM_END && !refreshableView.canScrollVertically(-1))
				pulling = header;
			else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && !refreshableView.canScrollVertically(1))
				pulling = footer;
			if (pulling != null) {
				release = false;
				updateLabel();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pulling == null || refreshing)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			release = Math.abs(event.getY() - initialY) / 2 >= releaseDistance;
			updateLabel();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (release && event.getAction() == MotionEvent.ACTION_UP) {
				refreshing = true;
				updateLabel();
				if (onRefreshListener != null) {
					if (pulling == header)
						onRefreshListener.onPullDownToRefresh(this);
					else
						onRefreshListener.onPullUpToRefresh(this);
				}
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}
}
