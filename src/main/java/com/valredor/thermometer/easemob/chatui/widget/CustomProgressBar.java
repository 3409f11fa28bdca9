/*
 * A ProgressBar subclass that adds no behaviour; its only constructor takes an AttributeSet, so it
 * is built by layout inflation.
 */
package com.valredor.thermometer.easemob.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 登录聊天服务时显示的加载圈
 */
public class CustomProgressBar extends ProgressBar {

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
