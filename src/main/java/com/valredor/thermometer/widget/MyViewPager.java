/*
 * ViewPager subclass that adds no behaviour; both constructors only pass their arguments to
 * ViewPager.
 */
package com.valredor.thermometer.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 统计页的 ViewPager（按周左右滑动）
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
