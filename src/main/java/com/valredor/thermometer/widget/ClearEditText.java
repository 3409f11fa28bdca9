/*
 * Text field that shows a clear icon at its right end while it has focus and contains text.
 * Tapping the icon empties the field. Focus changes and text changes both call updateClearIcon,
 * which adds or removes the icon as the right compound drawable.
 */
package com.valredor.thermometer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示 "x"，点击清空内容
 */
public class ClearEditText extends EditText {

	/**
	 * The icon to show: the right drawable given in XML, or else a system icon.
	 */
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 of the compound drawables is the right-hand one.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			int size = getLineHeight();
			// Without bounds setCompoundDrawables would not draw it, so it is sized as a square
			// one text line tall.
			mClearDrawable.setBounds(0, 0, size, size);
		}
		// The view is not focused yet, so this removes any XML right drawable until the field is
		// focused and has text.
		updateClearIcon();
	}

	private void updateClearIcon() {
		if (mClearDrawable == null) {
			return;
		}
		boolean visible = isFocused() && length() > 0;
		Drawable[] d = getCompoundDrawables();
		// The drawables are reset only when the shown state differs from the wanted one, keeping
		// the left, top and bottom drawables.
		if ((d[2] != null) != visible) {
			setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tap counts only if it ends between where the right padding area begins (icon
		// included) and the plain right padding, which is the icon's column.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		// The event still goes to EditText afterwards, so normal focus and cursor handling
		// continue.
		return super.onTouchEvent(event);
	}
}
