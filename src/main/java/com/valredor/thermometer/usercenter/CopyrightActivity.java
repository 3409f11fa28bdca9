package com.valredor.thermometer.usercenter;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.Constants;

public class CopyrightActivity extends TitleAcivity {

    private WebView tipsWebView;
    /** assets/html 中的页面名，中文为 name.htm，其他语言为 name-en.htm */
    protected String mPageName = "copyright";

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
    	readHtmlFormAssets();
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
        setTitleText(R.string.copyright_info_title_text);
    }

    /**
     * 从assets中读取html,放到webview上去
     */
    private void readHtmlFormAssets() {
        WebSettings webSettings = tipsWebView.getSettings();
        // Overview mode and wide viewport together scale the page to fit the WebView width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        if (Constants.isZhCn(this)) {
            tipsWebView.loadUrl("file:///android_asset/html/" + mPageName + ".htm");
        } else {
            tipsWebView.loadUrl("file:///android_asset/html/" + mPageName + "-en.htm");
        }
    }

}
