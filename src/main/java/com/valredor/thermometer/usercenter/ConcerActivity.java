/*
 * Shows the About screen, which checks for a newer app build on a server and for a newer bundled
 * firmware image than the one reported by the connected thermometer. startInvoke starts both
 * checks. The app version arrives through an HTTP callback, and the device firmware revision is
 * read from shared preferences, now and again whenever the firmware-revision broadcast arrives.
 * Each result is sent to mHandler, which shows or hides the matching "update" badge. Button clicks
 * reuse the same checks to start either the APK download screen or the DFU activity.
 */
package com.valredor.thermometer.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.bean.ApkUpgradeBaseBean;
import com.valredor.thermometer.bean.ApkUpgradeBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.FileUtils;
import com.valredor.thermometer.util.LogCat;
import com.valredor.thermometer.util.SpUtil;

import java.io.File;

import no.nordicsemi.android.nrftoolbox.dfu.DfuActivity;

public class ConcerActivity extends TitleAcivity {

	private static final String TAG = ConcerActivity.class.getSimpleName();

	/**
	 * Four buttons and three text views, all bound in initWidget; startInvoke and onClick read
	 * them, so initWidget must run first.
	 */
	private Button updateButton;
	private Button copyrightButton;
	private Button fwUpgradeButton;
	private Button guideLineButton;
	private TextView tvUpgradeFlag;
	private TextView tvFwUpgradeFlag;
	private TextView tvAppVersion;
	private ApkUpgradeBean apkInfo;
	/**
	 * Server app version and download URL, set by the HTTP callback and cleared to "" on any
	 * server or network error, so checkUpdates then reports no update.
	 */
	private String mApkVersion;
	private String mApkUrl;
	private String mFwVersionLocal;
	private String mFwVersionDevice;
	private MainActivity mainActivity;
	private int mApkVersionCode;
	private int mApkVersionCodeLocal;
	/**
	 * Directory and file name of the firmware image copied from assets; checkFwUpdates joins them
	 * with no separator, so the path must end in "/".
	 */
	private String mFwFilePath;
	private String mFwFileName;
	
	/**
	 * Request code that onActivityResult matches to know the DFU activity has returned.
	 */
	private static int START_TO_UPGRADE_FW = 1001;

	@Override
	protected void setContentView() {
		setContentView(R.layout.usercenter_concer_activity);
	}

	@Override
	protected void initWidget() {
		updateButton = (Button) findViewById(R.id.concer_check_update);
		fwUpgradeButton = (Button) findViewById(R.id.concer_fw_upgrade);
		copyrightButton = (Button) findViewById(R.id.concer_copyright);
		guideLineButton = (Button) findViewById(R.id.concer_guidelines);
		tvUpgradeFlag = (TextView) findViewById(R.id.tv_upgrade_flag);
		tvUpgradeFlag.setVisibility(View.GONE);
		tvFwUpgradeFlag	= (TextView) findViewById(R.id.tv_fw_upgrade_flag);
		tvFwUpgradeFlag.setVisibility(View.GONE);
		tvAppVersion = (TextView) findViewById(R.id.app_version);
	}

	@Override
	protected void startInvoke() {
		updateButton.setOnClickListener(this);
		fwUpgradeButton.setOnClickListener(this);
		copyrightButton.setOnClickListener(this);
		guideLineButton.setOnClickListener(this);
		// Registered here and unregistered in onDestroy, so each call to startInvoke must be
		// matched by one onDestroy.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		mainActivity = KzyApplication.getInstance().getMainActivity();
		getApkVersionFromServer();
		// Asks the device for its revision; the answer comes back through mGattUpdateReceiver. The
		// short sleep below blocks the calling thread for 200 ms before the stored value is read.
		mainActivity.getFirmwareRevision();
		LogCat.e(TAG + "_startInvoke", "--->Try to read firmware revision");
		try{
			Thread.sleep(200);
		}
		catch(Exception ex){
		}
		mFwFilePath = Environment.getExternalStorageDirectory() + "/" + "kzy/firmware/";
		mFwFileName = "application.hex";
		LogCat.e(TAG + "_onCreate", "strFilePath = " + mFwFilePath);
		
		// The copy from assets must happen before getFwVersionDevice, because refreshFwUpgradeIcon
		// calls checkFwUpdates, which needs the file to exist.
		detatchFwFile(mFwFilePath, mFwFileName);
		getFwVersionDevice();
		tvAppVersion.setText(SpUtil.getNameAndVersion(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_title_left_tv:
			finish();
			break;
		case R.id.concer_check_update:
			if (checkUpdates()) {
				startDownload();
			} else {
				showNoUpdateDialog();
			}
			break;
		case R.id.concer_fw_upgrade:
			// With no connection the firmware check is skipped, and only a toast is shown.
			if(false == mainActivity.isConnected()){
				showNoConnectionDialog();
				break;
			}
			if (checkFwUpdates()) {
				// Disconnects and records a manual close in preferences before DFU starts. If the
				// 500 ms sleep is interrupted, the case breaks and DFU is never launched, but the
				// device stays disconnected.
				mainActivity.disConnect();
				SpUtil.saveBooleanSP(this, SpUtil.KZY_SHARE_MANUAL_CLOSE_DEVICE, true);
				try
				{
					Thread.sleep(500);
				}catch (Exception ex)
				{
					ex.printStackTrace();
					break;
				}
				KzyApplication.getInstance().mIsDFU = true;
				Intent intent_dfu = new Intent(this, DfuActivity.class);
				startActivityForResult(intent_dfu, START_TO_UPGRADE_FW);
			} else {
				showNoUpdateDialog();
			}
			break;
		case R.id.concer_guidelines:
			Intent guideLineIntent = new Intent(this, GuideLinesActivity.class);
			startActivity(guideLineIntent);
			break;
		case R.id.concer_copyright:
			Intent copyrightIntent = new Intent(this, CopyrightActivity.class);
			startActivity(copyrightIntent);
			break;
		}
	}

	@Override
	protected void setDefaultTitleValues() {
		setTitleText(R.string.main_activity_concer);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed DFU runs leave the badge and mIsDFU as they were; onDestroy clears
		// mIsDFU in any case.
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == START_TO_UPGRADE_FW)
			{
				tvFwUpgradeFlag.setVisibility(View.GONE);
				KzyApplication.getInstance().mIsDFU = false;
			}
		}
	}
	

	/**
	 * Returns true only when both server fields are non-empty and the parsed server version is
	 * strictly larger than the installed versionCode. For example, server "12" against local 11
	 * gives true, and "11" against 11 gives false. The server version must be a plain integer
	 * string for Integer.valueOf to parse it.
	 */
	private boolean checkUpdates() {
		boolean rslt = false;
		if (!TextUtils.isEmpty(mApkUrl) && !TextUtils.isEmpty(mApkVersion)) {
			mApkVersionCode = Integer.valueOf(mApkVersion);
			mApkVersionCodeLocal = getApkVersionLocal(this);
			LogCat.e(TAG + "_checkUpdates", "verLocal = "
					+ mApkVersionCodeLocal + " verServer = " + mApkVersionCode);
			if (mApkVersionCodeLocal < mApkVersionCode) {
				rslt = true;
			}
		}
		return rslt;
	}

	/**
	 * Returns false if the copied firmware file is missing or either version string is empty.
	 * Otherwise it returns true only when the bundled version is strictly newer, so equal versions
	 * never offer an upgrade.
	 */
	private boolean checkFwUpdates() {
		boolean rslt = false;
		if(false == FileUtils.checkFileExist(mFwFilePath + mFwFileName)){
			LogCat.e(TAG + "_checkFwUpdates", "Firmware Upgrade file NOT exsist!");
			return rslt;
		}
		mFwVersionLocal = getFwVersionLocal();
		LogCat.e(TAG + "_checkFwUpdates", "FwVersionLocal = " + mFwVersionLocal + " FwVersionDevice = " + mFwVersionDevice);
		if(TextUtils.isEmpty(mFwVersionDevice) || TextUtils.isEmpty(mFwVersionLocal)){
			return rslt;
		}
		
		if(convertVerionToInt(mFwVersionLocal) > convertVerionToInt(mFwVersionDevice)){
			rslt = true;
		}
		return rslt;
		
	}
	
	// Version String --> Integer
	private long convertVerionToInt(String strVersion){
		long intVersion = 0;
		String[] parts = strVersion.split("\\.");
		long factor = 1;
		for(int i = parts.length - 1; i >= 0; i--)
		{
			long digitVal = Integer.valueOf(parts[i]) * factor;
			intVersion += digitVal;
			factor *= 1000;
		}
		
		return intVersion;
	}

	private void startDownload() {
		Intent intent = new Intent();
		intent.setClass(this, DownloadActivity.class);
		Bundle bundle = new Bundle();
		// DownloadActivity receives the server URL under the extra key "url".
		bundle.putString("url", mApkUrl);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void showNoConnectionDialog() {
		Toast.makeText(this, getResources().getString(R.string.device_now_unconnected_text), Toast.LENGTH_SHORT).show();
	}

	private void showNoUpdateDialog() {
		Toast.makeText(this, getResources().getString(R.string.user_center_download_apk_no_new_version), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The request is asynchronous, so mApkVersion and mApkUrl stay null until onResponse runs. If
	 * the JSON cannot be parsed, it returns early and message 101 is never sent. Every other path
	 * sends 101 so the badge is recomputed.
	 */
	private void getApkVersionFromServer() {
		HttpAPI.usercenterApkGetVersion(new HttpAPI.ResponseListener() {
			@Override
			public void onResponse(int httpCode, String result) {
				LogCat.e(TAG + "_onResponse", "result = " + result);
				if (httpCode == 200) {
					ApkUpgradeBaseBean apkUpgradeInfo = ParserJson
							.fromJson(result, ApkUpgradeBaseBean.class);
					if (apkUpgradeInfo == null) {
						return;
					}
					if (apkUpgradeInfo.isSuccess()) {
						// Only the first entry in the data list is used.
						apkInfo = apkUpgradeInfo.getData().get(0);
						if (apkInfo != null) {
							LogCat.e(TAG + "_getApkVersion", "ver = "
									+ apkInfo.getAppVersion() + "  url = "
									+ apkInfo.getAppAddr());
							mApkVersion = apkInfo.getAppVersion();
							mApkUrl = apkInfo.getAppAddr();
						}
					} else {
						LogCat.e(TAG + "_onResponse", "Server error");
						mApkVersion = "";
						mApkUrl = "";
					}
				} else {
					LogCat.e(TAG + "_onResponse", "Network error");
					mApkVersion = "";
					mApkUrl = "";
				}

				mHandler.sendEmptyMessage(101);
			}
		});
	}

	/**
	 * Looks up the app's fixed package name; if the lookup fails, 0 is returned, so any positive
	 * server version counts as newer.
	 */
	private int getApkVersionLocal(Context ctx) {
		int verCode = 0;
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(
					"com.valredor.thermometer.ble.android", 0);
			verCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * The bundled firmware version is a constant and must be changed together with the asset file
	 * assets/firmware/application.hex.
	 */
	private String getFwVersionLocal() {
		return "5.0.18";
	}

	private void getFwVersionDevice() {
		// Called from startInvoke and from the broadcast receiver; both paths post 102, so the
		// badge is refreshed on mHandler's thread.
		mFwVersionDevice = SpUtil.getSp(this, SpUtil.KZY_SHARE_FW_REVISION_DEVICE);
		mHandler.sendEmptyMessage(102);
	}

	private void refreshApkUpgradeIcon() {
		if (checkUpdates()) {
			tvUpgradeFlag.setVisibility(View.VISIBLE);
		} else {
			tvUpgradeFlag.setVisibility(View.GONE);
		}
	}
	
	private void refreshFwUpgradeIcon() {
		// The badge is hidden whenever the device is disconnected, even if the bundled file is
		// newer.
		if(false == mainActivity.isConnected()){
			tvFwUpgradeFlag.setVisibility(View.GONE);
			return;
		}
		if (checkFwUpdates()) {
			tvFwUpgradeFlag.setVisibility(View.VISIBLE);
		} else {
			tvFwUpgradeFlag.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Created during construction without an explicit Looper, so it uses the constructing thread's
	 * looper. Message 101 refreshes the app badge and 102 refreshes the firmware badge.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// super.dispatchMessage runs any posted callback or the default handleMessage first;
			// the switch below does the actual work.
			super.dispatchMessage(msg);
			
			switch (msg.what)
			{
			case 101:
				refreshApkUpgradeIcon();
				break;
				
			case 102:
				refreshFwUpgradeIcon();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mGattUpdateReceiver);
		KzyApplication.getInstance().mIsDFU = false;
		super.onDestroy();
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.valredor.thermometer.ble.android.ACTION_FW_REVISION_AVAILABLE");
		return intentFilter;
	}
	
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.valredor.thermometer.ble.android.ACTION_FW_REVISION_AVAILABLE".equals(action)) {
				getFwVersionDevice();
			}
		}
	};
	
	/**
	 * Copies the firmware from assets to external storage at most once. The preferences flag is
	 * set only when copyBigDataToSD reports success, so a failed copy is tried again on the next
	 * visit. The target file is created empty before the copy fills it.
	 */
	private void detatchFwFile(String filePath, String fileName){
		if(SpUtil.getBooleanSp(this, SpUtil.KZY_SHARE_FW_DETATCHED))
		{
			return;
		}
		boolean rslt = false;
		try {

			if(FileUtils.checkFileExist(filePath) == false){
				LogCat.e(TAG + "_detatchFwFile", "Target directory not exist, create a new one");
				File path=new File(filePath);
				path.mkdirs();
			}
			File targetFile=new File(filePath + fileName);
			targetFile.createNewFile();
			
			rslt = FileUtils.copyBigDataToSD(this, "firmware/application.hex", filePath + fileName);
			LogCat.e(TAG + "_detatchFwFile", "Detatch fw upgrade file to SD Succesfully");

		}catch(Exception ex){
			ex.printStackTrace();
			LogCat.e(TAG, "File init failed");
		}
		if(rslt){
			SpUtil.saveBooleanSP(this, SpUtil.KZY_SHARE_FW_DETATCHED, true);
		}
	}

}
