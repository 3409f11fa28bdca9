/*
 * Splash screen that starts a version check and, after a fixed 2000 ms delay, opens either the
 * guide or the main screen. initWidget reads the first_launch flag once, and startInvoke uses it
 * to pick the target before posting the delayed start. The flag is written false only when that
 * runnable runs. The version check runs alongside the delay and passes an unsuccessful result to
 * msgError. autoLogin sends the stored account and password to the login API and, on success,
 * stores the user in the application object.
 */
package com.valredor.thermometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.bean.ApkUpgradeBaseBean;
import com.valredor.thermometer.bean.UserInfoBaseBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.easemob.applib.controller.HXSDKHelper;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.SpUtil;

/**
 * APP启动欢迎界面
 *
 */
public class WelcomeActivity extends BaseActivity{
    private Intent intent;
    private boolean isFirstLaunch;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_welcome);
	}

	@Override
	protected void initWidget() {
		intent=new Intent();
		// Read before startInvoke, so the target screen is fixed before the flag is cleared.
		isFirstLaunch = SpUtil.getBooleanSp(this, "first_launch");
	}

	@Override
	protected void startInvoke() {
		checkVersion();
		// Reset to false on every launch.
		SpUtil.saveBooleanSP(this, SpUtil.KZY_SHARE_FW_DETATCHED, false);
		if (isFirstLaunch){//首次进入
            intent.setClass(WelcomeActivity.this, GuideActivity.class);
        }else {//无需首次进入
            intent.setClass(WelcomeActivity.this, MainActivity.class);
        }
		// The Handler is bound to the main thread, so the runnable runs there. Finishing inside it
		// removes the splash from the back stack.
		new Handler().postDelayed(new Runnable() {
			public void run() {  
	            startActivity(intent);
	            SpUtil.saveBooleanSP(WelcomeActivity.this, "first_launch", false);
	            WelcomeActivity.this.finish();	                
	        }  
	    }, 2000);
	}
	
	private void checkVersion() {
		HttpAPI.checkVersion(new HttpAPI.ResponseListener() {
			
			@Override
			public void onResponse(int httpCode, String result) {
				if (httpCode == 200) {
					ApkUpgradeBaseBean apkUpgradeInfo = ParserJson.fromJson(result, ApkUpgradeBaseBean.class);
					// Only an unsuccessful result on HTTP 200 reaches msgError, and non-200
					// replies are ignored.
					if (!apkUpgradeInfo.isSuccess()) {
						msgError(apkUpgradeInfo);
					}
				}
			}
		});
	}
	
	private void autoLogin() {
		String account = SpUtil.getSp(this, "account");
		final String pwd = SpUtil.getSp(this, "password");
		// Skipped when either stored value is empty. Groups and conversations are loaded only when
		// the chat helper reports a logged-in user.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
			if (HXSDKHelper.getInstance().isLogined()) {
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
			}
			RequestParams requestParams = new RequestParams();
			requestParams.put("account", account);
			requestParams.put("pwd", pwd);
			HttpAPI.memberLogin(requestParams, new HttpAPI.ResponseListener() {
				
				@Override
				public void onResponse(int httpCode, String result) {
					if (httpCode == 200) {
						UserInfoBaseBean baseBean = ParserJson.fromJson(result, UserInfoBaseBean.class);
						if(baseBean.isSuccess()){
							// On success the parsed user and the login flag go to the application
							// singleton. The account is saved again from the server's value, while
							// the password is saved again exactly as it was sent.
							UserInfoBean userInfo = (UserInfoBean) baseBean.getData();
							KzyApplication.getInstance().userInfo = userInfo;
							KzyApplication.getInstance().isLogin = true;
							SpUtil.saveSP(WelcomeActivity.this, "account", userInfo.getAccount());
							SpUtil.saveSP(WelcomeActivity.this, "password", pwd);
						}
					}
				}
			});
		}
	}
}
