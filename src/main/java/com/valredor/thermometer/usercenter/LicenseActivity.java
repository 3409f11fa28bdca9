/*
 * Reuses the inherited screen, with its own page name and title.
 */
package com.valredor.thermometer.usercenter;

import com.valredor.thermometer.ble.android.R;

/**
 * 用户协议（注册页的协议链接），显示 assets 中的 license 页面
 */
public class LicenseActivity extends CopyrightActivity {

	public LicenseActivity() {
		// Assigned at construction, before the activity's lifecycle callbacks run.
		mPageName = "license";
	}

	@Override
	protected void setDefaultTitleValues() {
		setTitleText(R.string.license_title);
	}
}
