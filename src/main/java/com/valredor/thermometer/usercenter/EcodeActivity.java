/*
 * Shows a web page for the logged-in user in a WebView. startInvoke sends the account type and
 * URL-encoded account as a query, with the credentials in a header map, to HttpAPI.getEcodeUrl. On
 * HTTP 200 with a successful MallEcodeBean, getData replaces mUrl. Message 1 is posted to mHandler
 * whatever the outcome, and the handler configures the WebView and loads mUrl. A failed lookup
 * therefore loads the default address set in initWidget.
 */
package com.valredor.thermometer.usercenter;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.bean.MallEcodeBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.SpUtil;

import java.util.HashMap;
import java.util.Map;

public class EcodeActivity extends TitleAcivity{

	private WebView mEcodeWebView;
	private String mUrl;
	@Override
	protected void setDefaultTitleValues() {
		mTitleTv.setText(R.string.main_activity_ecode);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.usercenter_ecode);
	}

	@Override
	protected void initWidget() {
		mEcodeWebView = (WebView) findViewById(R.id.ecode_webview);
		// Default page, loaded when the lookup in startInvoke does not succeed.
		mUrl = "http://www.vendor.example";
	}

	@Override
	protected void startInvoke() {
		String mAccount = KzyApplication.getInstance().userInfo.getAccount();
		String mPwd = KzyApplication.getInstance().userInfo.getPwd();
		String mAccountType;
		// Email-shaped accounts get type code "3", all others "2"; the same code goes into both
		// the query and the headers.
		if (SpUtil.isEmail(mAccount)) 
			mAccountType = "3"; // email account
		else 
			mAccountType = "2";
		
		String url = "?accountType=" + mAccountType + "&account=" + Uri.encode(mAccount)
				+ "&type=0";
		
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("accountType", mAccountType);
		headerMap.put("account", mAccount);
		headerMap.put("pwd", mPwd);
		headerMap.put("type", "1");
		HttpAPI.getEcodeUrl(url, new HttpAPI.ResponseListener() {
			
			@Override
			public void onResponse(int httpCode, String result) {
				if (httpCode == 200) {
					MallEcodeBean mallEcodeBean = ParserJson.fromJson(result, MallEcodeBean.class);
					if (mallEcodeBean.isSuccess()) {
						mUrl = mallEcodeBean.getData();
					}
				} 
				
				// Sent on every response so the WebView always loads something; mHandler is
				// created when the activity is constructed on the main thread, so loading happens
				// on the UI thread.
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}, headerMap);
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					WebSettings webSettings = mEcodeWebView.getSettings();
					// Wide viewport plus overview mode fits the page's width to the screen.
					webSettings.setUseWideViewPort(true);
					webSettings.setLoadWithOverviewMode(true);
					webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 把加载模式设置成不使用缓存，默认是使用缓存的
					mEcodeWebView.setWebViewClient(new WebViewClient() {
	
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
	
							// Keeps every followed link inside this WebView rather than handing it
							// to another app.
							view.loadUrl(url);
	
							// return true，用来告诉系统，你已经处理完了，不需要系统去解析了。
							return true;
						}
	
					});
					mEcodeWebView.loadUrl(mUrl);
				} catch (Exception e) {
					
				}
			}
		}
	};
}
