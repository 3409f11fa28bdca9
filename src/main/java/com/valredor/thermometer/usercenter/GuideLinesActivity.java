package com.valredor.thermometer.usercenter;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.Constants;

/**
 * 使用指南，显示 assets 中的 html
 */
public class GuideLinesActivity extends TitleAcivity {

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
        WebSettings webSettings = tipsWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        if (Constants.isZhCn(this)) {
            tipsWebView.loadUrl("file:///android_asset/html/guidelines.htm");
        } else {
            tipsWebView.loadUrl("file:///android_asset/html/guidelines-en.htm");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_title_left_tv:
                finish();
                break;
        }
    }

    @Override
    protected void setDefaultTitleValues() {
        setTitleText(R.string.guidelines_title_text);
    }
}
