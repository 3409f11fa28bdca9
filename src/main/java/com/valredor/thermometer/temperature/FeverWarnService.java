package com.valredor.thermometer.temperature;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.util.HomeModelFeverWarn;
import com.valredor.thermometer.util.LowFeverWarn;
import com.valredor.thermometer.util.SpUtil;

/**
 * 发烧与房间温度提醒服务：TemperatureFragment 绑定它，并把每个读数（℃）以广播发来。
 */
public class FeverWarnService extends Service {
	public static final String ACTION_SEND_TEMPVALUE_FEVERMODEL = "com.valredor.thermometer.HomeModelFeverWarnService.ACTION_SEND_TEMPVALUE_FEVERMODEL";
	public static final String ACTION_SEND_TEMPVALUE_HOMEMODEL = "com.valredor.thermometer.HomeModelFeverWarnService.ACTION_SEND_TEMPVALUE_HOMEMODEL";
	public static final String KEY_TEMPVALUE = "key_homemodel_tempvalue";

	/** 本次发烧后尚未提醒退烧 */
	private boolean mHadFever = false;

	private final BroadcastReceiver mTempReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			float value = intent.getFloatExtra(KEY_TEMPVALUE, 0f);
			if (ACTION_SEND_TEMPVALUE_HOMEMODEL.equals(intent.getAction())) {
				HomeModelFeverWarn.getInstance(FeverWarnService.this).onFeverAlerts(value);
				return;
			}
			if (value >= SpUtil.getFloatSp(FeverWarnService.this, SpUtil.KZY_SHARE_RING_HIGHEST_TEMP_VALUE)) {
				mHadFever = true;
			} else if (mHadFever && value <= SpUtil.getFloatSp(FeverWarnService.this, SpUtil.KZY_SHARE_RING_LOWFEVER_TEMP_VALUE)) {
				mHadFever = false;
				// LowFeverWarn 的弹框需要 Activity
				MainActivity main = KzyApplication.getInstance().getMainActivity();
				if (main != null) {
					LowFeverWarn.getInstance(main).onLowFeverAlerts(value);
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(ACTION_SEND_TEMPVALUE_FEVERMODEL);
		filter.addAction(ACTION_SEND_TEMPVALUE_HOMEMODEL);
		registerReceiver(mTempReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mTempReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}
}
