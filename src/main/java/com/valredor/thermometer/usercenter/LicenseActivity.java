package com.valredor.thermometer.usercenter;

import android.view.View;
import android.webkit.WebView;

import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.Constants;

/**
 * 用户协议（注册页的协议链接）
 */
public class LicenseActivity extends TitleAcivity {

	private WebView tipsWebView;

	@Override
	protected void setContentView() {
		setContentView(R.layout.copyright_ragment);
	}

	@Override
	protected void initWidget() {
		tipsWebView = (WebView) findViewById(R.id.webView1);
	}

	@Override
	protected void startInvoke() {
		tipsWebView.loadUrl(Constants.isZhCn(this) ? "file:///android_asset/html/license.htm"
				: "file:///android_asset/html/license-en.htm");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_title_left_tv) {
			finish();
		}
	}

	@Override
	protected void setDefaultTitleValues() {
		setTitleText(R.string.license_title);
	}
}
