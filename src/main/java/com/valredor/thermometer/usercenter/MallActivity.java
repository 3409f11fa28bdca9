/*
 * Opens the shop in a WebView after asking the server for a per-user entry address. startInvoke
 * builds a query from the stored account, with account type "3" for an email-shaped account and
 * "2" otherwise, and sends it along with header values. A successful response replaces the default
 * address held in mUrl. The callback then posts message 1 to mHandler, which sets up the WebView
 * and loads mUrl, so a failed or unsuccessful request still opens the default address. initWidget
 * must run before startInvoke, because it finds the WebView and sets that default.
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

public class MallActivity extends TitleAcivity {

    private WebView mMallWebView;
    private String mUrl;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * WebView setup requested from the HTTP callback runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            // Message 1 is the only one handled; any other what value is ignored.
            if (msg.what == 1) {
                WebSettings webSettings;
                try {
                    webSettings = mMallWebView.getSettings();
                    // Wide viewport with overview mode makes the page lay out at its own width and
                    // zoom out to fit the screen.
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);
                    // Skipping the cache makes each visit fetch the page from the network.
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    
                    mMallWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            // Loading the link in the same view and returning true keeps all
                            // navigation inside this WebView instead of passing it to another app.
                            view.loadUrl(url);

                            return true;
                        }
                    });

                    mMallWebView.loadUrl(mUrl);
                } catch (Exception e) {

                }


            }
        }
    };

    @Override
    protected void setDefaultTitleValues() {
        mTitleTv.setText(R.string.main_activity_mall);
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.usercenter_mall);
    }

    @Override
    protected void initWidget() {

        mMallWebView = (WebView) findViewById(R.id.mall_webview);

        mUrl = "http://www.shop.example";

    }

    @Override
    protected void startInvoke() {

        String account = KzyApplication.getInstance().userInfo.getAccount();
        String pwd = KzyApplication.getInstance().userInfo.getPwd();
        String accountType;
        if (SpUtil.isEmail(account)) {
            accountType = "3";
        } else {
            accountType = "2";
        }

        // Only the account is URL-encoded, since an email or phone value can contain characters
        // such as '@' or '+'; type is fixed at 0 in both the query and the headers.
        String api = "?accountType=" + accountType + "&account=" + Uri.encode(account) + "&type=0";

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("accountType", accountType);
        headerMap.put("account", account);
        headerMap.put("pwd", pwd);
        headerMap.put("type", "0");
        HttpAPI.getEcodeUrl(api, new HttpAPI.ResponseListener() {
            @Override
            public void onResponse(int httpCode, String result) {

                if (httpCode == 200) {
                    MallEcodeBean baseBean = ParserJson.fromJson(result, MallEcodeBean.class);
                    if (baseBean.isSuccess()) {
                        // mUrl is replaced only when the body reports success; otherwise the
                        // default address stays.
                        mUrl = baseBean.getData();
                    }
                }

                // Sent for every response code, so the page loads even when the request fails.
                android.os.Message msg = new android.os.Message();
                msg.what = 1;
                mHandler.sendMessage(msg);

            }
        }, headerMap);


    }


}
