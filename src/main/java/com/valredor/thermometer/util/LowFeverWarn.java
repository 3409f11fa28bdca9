/*
 * Raises a low-fever alarm when the low-alarm switch is on and a reading is at or below a stored
 * threshold. onLowFeverAlerts checks both, and startLowFeverNotification applies the shared
 * interval against the last low-alarm time. checkLowFeverRingOrVibrator then sounds or vibrates
 * according to the stored way, records the time and shows the dialog. The dialog is built on the
 * current Activity and cached until getInstance sees another context. When the app is in the
 * background a notification is also posted; it is built once and then reused.
 */
package com.valredor.thermometer.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;

import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;

import java.io.IOException;

/***
 * @description 发烧预警实现
 */
public class LowFeverWarn {
    /**
     * Process-wide singleton. The context must be an Activity, because showFeverDialog casts it.
     * A call with another Activity (the first one destroyed or recreated) moves the instance to it.
     */
    private static LowFeverWarn mFeverWarn = null;
    private NotificationManager mNotificationManager;
    private Context mContext;
    private Notification mFeverNotification;
    private PendingIntent mFeverPendingIntent;
    private MediaPlayer mMediaPlayer;
    private MediaPlayer mMediaPlayerDog;
    private Dialog mFeverDialog;
    private Dialog mRapidHeatingDialog;

    public static synchronized LowFeverWarn getInstance(Context context) {
	if (mFeverWarn == null) {
	    mFeverWarn = new LowFeverWarn(context);
	} else if (mFeverWarn.mContext != context) {
	    // The dialog is built again on the new window; a ringing player is kept for it to stop.
	    mFeverWarn.mContext = context;
	    mFeverWarn.mFeverDialog = null;
	}

	return mFeverWarn;
    }

    public LowFeverWarn(Context context) {
	super();
	mContext = context;
    }

    /**
     * @description 发烧预警报警
     */
    public void onLowFeverAlerts(float tempValue) {
	// No alarm unless the stored switch reads true. Equality with the threshold triggers an alarm,
	// e.g. a reading of 35.0 against a threshold of 35.0.
	boolean lowFeverAlertSwitcher = SpUtil.getBooleanSpFalse(mContext,
		SpUtil.KZY_SHARE_LOWFEVER_RING_SWITCH);
	if (lowFeverAlertSwitcher) {
	    float alertTempValue = SpUtil.getFloatSp(mContext,
		    SpUtil.KZY_SHARE_RING_LOWFEVER_TEMP_VALUE);
	    if (tempValue <= alertTempValue) {
		startLowFeverNotification();
	    }
	}
    }

    /**
     * Uses its own last-ring key, separate from the home high and low keys, with the same shared
     * interval index.
     */
    private void startLowFeverNotification() {// 开启发烧预警预警
	long beforeAlertTime = SpUtil.getLongSp(mContext,
		SpUtil.KZY_SHARE_LOWFEVER_BEFORE_RING_TIME);
	int alertTime = SpUtil.getIntSp(mContext, SpUtil.KZY_SHARE_RING_SPACE);
	// A stored time of 0 means this alarm has never rung, so it goes off at once.
	if (beforeAlertTime == 0) {
	    checkLowFeverRingOrVibrator();
	} else {
	    // 提醒间隔(分钟)
	    long jiange = 0;
	    // Index to minutes: 0 gives 10 and 6 gives 8 * 60 = 480; values outside 0 to 6 keep 0 and
	    // let every call through.
	    switch (alertTime) {
	    case 0:
		jiange = 10;
		break;
	    case 1:
		jiange = 30;
		break;
	    case 2:
		jiange = 60;
		break;
	    case 3:
		jiange = 2 * 60;
		break;
	    case 4:
		jiange = 3 * 60;
		break;
	    case 5:
		jiange = 4 * 60;
		break;
	    case 6:
		jiange = 8 * 60;
		break;
	    }
	    // For index 0 the alarm repeats once at least 600 seconds have passed since the stored
	    // time.
	    long time = (System.currentTimeMillis() - beforeAlertTime) / 1000;
	    if (time >= jiange * 60) {
		checkLowFeverRingOrVibrator();
	    }
	}
    }

    private void checkLowFeverRingOrVibrator() {
	// Way 0 rings, 1 vibrates and 2 does both; the time is saved and the dialog shown whatever the
	// way.
	int alertWay = SpUtil.getIntSp(mContext, SpUtil.KZY_SHARE_RING_WAY);
	switch (alertWay) {
	case 0:
	    lowFeverPlaySound();
	    break;
	case 1:
	    vibrator();
	    break;
	case 2:
	    lowFeverPlaySound();
	    vibrator();
	    break;
	}
	SpUtil.saveLongSP(mContext,
		SpUtil.KZY_SHARE_LOWFEVER_BEFORE_RING_TIME,
		System.currentTimeMillis());
	showFeverDialog();
    }

    /**
     * @description 发烧预警预警响铃
     */
    private void lowFeverPlaySound() {
	try {
	    Uri uri = Uri.parse("android.resource://"
		    + mContext.getPackageName() + "/2131034114");
	    // The looping player is prepared once; while it exists, a new alarm only calls start
	    // again, and stopSound discards it.
	    if (mMediaPlayer == null) {

		mMediaPlayer = new MediaPlayer();

		mMediaPlayer.setDataSource(mContext, uri);

		mMediaPlayer.setLooping(true);

		mMediaPlayer.prepare();

		mMediaPlayer.start();
	    } else {
		mMediaPlayer.start();
	    }

	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	} catch (SecurityException e) {
	    e.printStackTrace();
	} catch (IllegalStateException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * @description 发烧预警震动
     */
    private void vibrator() {
	Vibrator vibrator = (Vibrator) (mContext
		.getSystemService(Context.VIBRATOR_SERVICE));
	// One vibration of 3000 ms per alarm.
	vibrator.vibrate(3000);

    }

    /**
     * @description 展示发烧预警报警弹框
     */
    private void showFeverDialog() {
	// The dialog and its view are built once per activity. Later calls only show it again.
	if (mFeverDialog == null) {
	    mFeverDialog = new Dialog(mContext,
		    R.style.scan_device_activity_style);
	    // Inflating through the Activity's own inflater is why mContext must be an Activity.
	    LayoutInflater inflater = ((Activity) mContext)
		    .getLayoutInflater();
	    View v = inflater.inflate(R.layout.fever_low_alert_dialog_layout,
		    null);
	    View finishBtn = v.findViewById(R.id.fever_alert_finish_btn);
	    // The finish button only stops the sound and dismisses the dialog; the dialog and its view
	    // stay cached for the next alarm.
	    finishBtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    if (mFeverDialog.isShowing()) {
			stopSound();
			mFeverDialog.dismiss();
		    }
		}
	    });
	    mFeverDialog.setContentView(v);
	    mFeverDialog.setCancelable(false);
	}

	// A dialog that is already on screen is not shown again.
	if (!mFeverDialog.isShowing()) {
	    if (mRapidHeatingDialog != null) {
		mRapidHeatingDialog.dismiss();
	    }
	    mFeverDialog.show();
	}

	if (KzyApplication.getInstance().isAppInBackground) {
	    // 处于后台或锁屏
	    if (mNotificationManager == null) {
		mNotificationManager = (NotificationManager) mContext
			.getSystemService(Context.NOTIFICATION_SERVICE);
	    }

	    if (mFeverPendingIntent == null) {
		mFeverPendingIntent = PendingIntent.getActivity(mContext, 0,
			new Intent(mContext, MainActivity.class), 0);
	    }

	    // Built once with the low-fever texts and then reused on every later background alarm.
	    if (mFeverNotification == null) {
		// 发烧预警
		mFeverNotification = new Notification.Builder(mContext)
			.setSmallIcon(R.drawable.ic_launcher_chat)
			.setTicker(
				mContext.getResources()
					.getString(
						R.string.fever_low_alert_dialog_text))
			.setContentTitle(
				mContext.getResources().getString(
					R.string.fever_low_alert_dialog_title_text))
			.setContentText(
				mContext.getResources().getString(
					R.string.fever_low_alert_dialog_text))
			.setContentIntent(mFeverPendingIntent).setNumber(1)
			.getNotification();
		mFeverNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	    }
	    mNotificationManager.notify(1, mFeverNotification);
	}
    }

    /**
     * @description 停止响铃
     */
    private void stopSound() {
	// Does nothing when there is no player; otherwise it stops, releases and clears the player so
	// the next ring prepares a new one.
	if (mMediaPlayer != null) {
	    mMediaPlayer.stop();
	    mMediaPlayer.release();
	    mMediaPlayer = null;
	}
    }

}
