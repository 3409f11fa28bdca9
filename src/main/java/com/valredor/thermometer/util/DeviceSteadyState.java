/*
 * Gives a one-time beep and/or vibration when a temperature reading becomes steady. Readings
 * arrive through onAlertForFinalTemp, and the mAlerted flag is shared between those calls. The
 * flag is set on the first steady reading and cleared by any other reading, so each change from
 * measuring to steady alerts exactly once. The alert style is read from shared preferences on each
 * alert.
 */
package com.valredor.thermometer.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 体温稳定（测得最终温度）提醒：温度类型由 0(测量中) 变为 1(已稳定) 时按提醒方式响一声或震动一次，之后的稳定读数不再提醒。
 */
public class DeviceSteadyState {
	public static final int TEMP_TYPE_STEADY = 1;
	/**
	 * One instance per process, holding whichever Context was passed on the first getInstance
	 * call.
	 */
	private static DeviceSteadyState mInstance = null;
	private Context mContext;
	/**
	 * True from the first steady reading until the next non-steady one; it suppresses repeat
	 * alerts.
	 */
	private boolean mAlerted = false;
	/**
	 * Created lazily on the first ring alert and reused afterwards.
	 */
	private ToneGenerator mToneGenerator;

	public static synchronized DeviceSteadyState getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DeviceSteadyState(context);
		}
		return mInstance;
	}

	private DeviceSteadyState(Context context) {
		mContext = context;
	}

	public void onAlertForFinalTemp(int tempType) {
		if (tempType != TEMP_TYPE_STEADY) {
			mAlerted = false;
			return;
		}
		if (mAlerted) {
			return;
		}
		mAlerted = true;
		// 0 响铃, 1 震动, 2 响铃并震动
		int alertWay = SpUtil.getIntSp(mContext, SpUtil.KZY_SHARE_RING_WAY);
		// Any stored value other than 0, 1 or 2 matches neither branch, so no alert is given.
		if (alertWay == 0 || alertWay == 2) {
			if (mToneGenerator == null) {
				mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
			}
			mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 300);
		}
		if (alertWay == 1 || alertWay == 2) {
			((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
		}
	}
}
