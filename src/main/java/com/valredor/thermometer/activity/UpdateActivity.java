/*
 * Dialog-style screen that offers an app update. The cancel button sends the user to the home
 * screen and then ends the process with System.exit(0). The confirm button asks the server for the
 * latest version. On HTTP 200 with a successful result, it takes the first entry of the returned
 * list, stores its version and address, and hands the address to DownloadActivity under the key
 * url before finishing. A non-200 status or an unsuccessful result clears the stored version and
 * address and leaves the screen open.
 */
package com.valredor.thermometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valredor.thermometer.bean.ApkUpgradeBaseBean;
import com.valredor.thermometer.bean.ApkUpgradeBean;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.usercenter.DownloadActivity;

/**
 * APK更新提示
 *
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener{
	private Button mButtonCancle;
	private Button mButtonSure;
	private String mApkUrl;
	private String mApkVersion;
	private ApkUpgradeBean apkInfo;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.update_dialog_activity);
	}

	@Override
	protected void initWidget() {
		mButtonCancle = (Button) findViewById(R.id.baby_cancel_btn);
		mButtonSure = (Button) findViewById(R.id.baby_sure_btn);		
	}

	@Override
	protected void startInvoke() {
		mButtonCancle.setOnClickListener(this);
		mButtonSure.setOnClickListener(this);		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.baby_cancel_btn:
			exitAvtivity();
			break;
		case R.id.baby_sure_btn:
			getApkVersionFromServer();
			break;
		default:
			break;
		}
	}
	
	private void exitAvtivity(){
		// Starting the home intent first brings the launcher to the front before the process
		// exits.
		Intent startMain = new Intent(Intent.ACTION_MAIN);   
	    startMain.addCategory(Intent.CATEGORY_HOME);   
	    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
	    this.startActivity(startMain);
	    System.exit(0);  
	}

	private void getApkVersionFromServer(){
		HttpAPI.usercenterApkGetVersion(new HttpAPI.ResponseListener(){

			@Override
			public void onResponse(int httpCode, String result) {
				if (httpCode == 200) {
					ApkUpgradeBaseBean apkUpgradeInfo = ParserJson.fromJson(result, ApkUpgradeBaseBean.class);
					if (apkUpgradeInfo != null) {
						if (apkUpgradeInfo.isSuccess()) {
							// Only the first element of the list is used, and the list must hold
							// at least one entry for get(0) to succeed.
							apkInfo = apkUpgradeInfo.getData().get(0);
							mApkVersion = apkInfo.getAppVersion();
							mApkUrl = apkInfo.getAppAddr();
							startDownload();
						} else {
							mApkVersion = "";
							mApkUrl = "";
						}
					}
				} else {
					mApkVersion = "";
					mApkUrl = "";
				}
				
			}
		});
	}
	
	/**
	 * The URL goes into a Bundle under the key url. Finishing here removes the update prompt from
	 * the back stack.
	 */
	private void startDownload() {
		Intent intent = new Intent();
		intent.setClass(this, DownloadActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", mApkUrl);
		intent.putExtras(bundle);
		startActivity(intent);
		this.finish();
	}
}
