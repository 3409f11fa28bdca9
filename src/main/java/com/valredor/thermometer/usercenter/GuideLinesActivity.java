/*
 * Reuses the inherited screen, changing only its page name and its title.
 */
package com.valredor.thermometer.usercenter;

import com.valredor.thermometer.ble.android.R;

/**
 * 使用指南，显示 assets 中的 guidelines 页面
 */
public class GuideLinesActivity extends CopyrightActivity {

	public GuideLinesActivity() {
		// Set in the constructor, so it is in place before any lifecycle callback runs.
		mPageName = "guidelines";
	}

	@Override
	protected void setDefaultTitleValues() {
		setTitleText(R.string.guidelines_title_text);
	}
}
