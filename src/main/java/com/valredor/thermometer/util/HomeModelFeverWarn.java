/*
 * Raises home-screen fever alarms when a reading falls outside stored low and high limits.
 * onFeverAlerts picks the side, and startFeverNotification checks it against that side's last ring
 * time and the shared interval setting. checkFeverRingOrVibrator then sounds or vibrates according
 * to the stored alert way, records the time and calls showFeverDialog. The dialog wakes the screen
 * and lifts the keyguard, and when the app is in the background a notification is posted too. A
 * looping MediaPlayer, a wake lock and a keyguard lock stay in fields until the dialog's finish
 * button stops and releases them.
 */
package com.valredor.thermometer.util;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;

import java.io.IOException;

/**
 * @description 主页面发烧(高、低温)预警实现
 */
public class HomeModelFeverWarn {
    /**
     * Single shared instance, which keeps the context of the first getInstance call for the life
     * of the process.
     */
    private static HomeModelFeverWarn mFeverWarn = null;
    private NotificationManager mNotificationManager;
    private Context mContext;
    private Notification mFeverNotification;
    private PendingIntent mFeverPendingIntent;
    /**
     * Created on the first ring and set to loop; stopSound releases and clears it, so the next
     * alarm builds a new one.
     */
    private MediaPlayer mMediaPlayer; 
    private Dialog mFeverDialog; 
    private Dialog mRapidHeatingDialog;
    /**
     * Both locks are set only when showFeverDialog opens a hidden dialog; the finish button
     * releases the wake lock and re-enables the keyguard.
     */
    private PowerManager.WakeLock mWakeLock;
    private KeyguardManager.KeyguardLock mKeyguardLock;

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static synchronized HomeModelFeverWarn getInstance(Context context) {
	if (mFeverWarn == null) {
	    mFeverWarn = new HomeModelFeverWarn(context);
	}

	return mFeverWarn;
    }

    public HomeModelFeverWarn(Context context) {
	super();
	mContext = context;
    }

    /**
     * @description 发烧预警报警
     */
    public void onFeverAlerts(float tempValue) {
	try {
	    float highFever = SpUtil.getFloatSp(mContext, SpUtil.KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE);
	    float lowFever = SpUtil.getFloatSp(mContext, SpUtil.KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE);
	    // A value below lowFever gives a low alarm and one above highFever a high alarm; a value
	    // equal to either limit, or between them, raises nothing. Any exception, including one
	    // from the stored-value reads, is dropped without a trace.
	    if (tempValue < lowFever) {
		startFeverNotification(false);
	    } else if (tempValue > highFever) {
		startFeverNotification(true);
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Sleeps 500 ms on whatever thread runs it, then sends a message with what 2 to
     * mGetDeviceModelHandler; exceptions, including interruption, are swallowed.
     */
    class ShowDialogRunnable implements Runnable {

	@Override
	public void run() {
	    try {
		Thread.sleep(500);
		Message msg = new Message();
		msg.what = 2;
		mGetDeviceModelHandler.sendMessage(msg);
	    } catch (Exception e) {
	    }
	}

    }

    /**
     * High and low alarms each keep their own last-ring time, so a recent high alarm does not hold
     * back a low one; only the interval index is shared.
     */
    private void startFeverNotification(boolean isHigh) {// 开启发烧预警预警
	long beforeAlertTime = 0;
	if (isHigh) {
	    beforeAlertTime = SpUtil.getLongSp(mContext, SpUtil.KZY_SHARE_HOME_HIGHFEVER_BEFORE_RING_TIME);
	} else {
	    beforeAlertTime = SpUtil.getLongSp(mContext, SpUtil.KZY_SHARE_HOME_LOWFEVER_BEFORE_RING_TIME);
	}
	int alertTime = SpUtil.getIntSp(mContext, SpUtil.KZY_SHARE_RING_SPACE);
	// A stored time of 0 means no alarm of this kind has rung yet, so it rings at once.
	if (beforeAlertTime == 0) {
	    checkFeverRingOrVibrator(isHigh);
	} else {
	    // 提醒间隔(分钟)
	    long jiange = 0;
	    // Maps the interval index to minutes, e.g. index 1 gives 30 and index 6 gives 480. An
	    // index outside 0 to 6 leaves 0, so any elapsed time passes the check below.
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
	    // Elapsed seconds are compared with minutes times 60: for index 1 the limit is 30 * 60 =
	    // 1800, so 1799 s after the last ring nothing happens and at 1800 s it rings again.
	    long time = (System.currentTimeMillis() - beforeAlertTime) / 1000;
	    if (time >= jiange * 60) {
		checkFeverRingOrVibrator(isHigh);
	    }
	}
    }

    private void checkFeverRingOrVibrator(boolean isHigh) {
	// Way 0 plays sound, 1 vibrates and 2 does both; any other value does neither but still
	// records the time and shows the dialog.
	int alertWay = SpUtil.getIntSp(mContext, SpUtil.KZY_SHARE_RING_WAY);
	switch (alertWay) {
	case 0:
	    feverPlaySound();
	    break;
	case 1:
	    vibrator();
	    break;
	case 2:
	    feverPlaySound();
	    vibrator();
	    break;
	}
	// Saving the time here makes the next interval count from this alarm.
	if (isHigh) {
	    SpUtil.saveLongSP(mContext, SpUtil.KZY_SHARE_HOME_HIGHFEVER_BEFORE_RING_TIME, System.currentTimeMillis());
	} else {
	    SpUtil.saveLongSP(mContext, SpUtil.KZY_SHARE_HOME_LOWFEVER_BEFORE_RING_TIME, System.currentTimeMillis());
	}

	showFeverDialog(isHigh);
    }

    /**
     * @description 发烧预警预警响铃
     */
    private void feverPlaySound() {
	try {
	    Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/2131034114");
	    // The player is built, looped and prepared only once; while it exists, later alarms only
	    // call start on it again.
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
	Vibrator vibrator = (Vibrator) (mContext.getSystemService(Context.VIBRATOR_SERVICE));
	// One vibration of 3000 ms per alarm.
	vibrator.vibrate(3000);

    }

    /**
     * @description 展示发烧预警报警弹框
     */
    private void showFeverDialog(boolean isHigh) {
	// The Dialog object is reused, but its view is inflated and set again on each call so the text
	// matches this alarm's high or low side.
	if (mFeverDialog == null) {
	    mFeverDialog = new Dialog(mContext, R.style.scan_device_activity_style);
	}

	LayoutInflater inflaterDl = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View v = inflaterDl.inflate(R.layout.fever_low_alert_dialog_layout, null);

	TextView message = (TextView) v.findViewById(R.id.fever_alert_message);
	TextView title = (TextView) v.findViewById(R.id.fever_alert_title);
	title.setText(R.string.tips_warning);
	if (isHigh) {
	    message.setText(R.string.home_alert_dialog_high_message);
	} else {
	    message.setText(R.string.home_alert_dialog_low_message);
	}
	View finishBtn = v.findViewById(R.id.fever_alert_finish_btn);
	finishBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Closing stops the looping sound, releases the wake lock, re-enables the keyguard and
		// opens MainActivity. FLAG_ACTIVITY_NEW_TASK is required when starting from a
		// non-Activity context.
		if (mFeverDialog.isShowing()) {
		    stopSound();
		    mWakeLock.release();
		    mKeyguardLock.reenableKeyguard();
		    mFeverDialog.dismiss();
		    Intent intent = new Intent(mContext, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    mContext.startActivity(intent);
		}
	    }
	});
	mFeverDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
	mFeverDialog.setContentView(v);
	mFeverDialog.setCancelable(false);
	// Only on first show: replaces any rapid-heating dialog, wakes the screen and disables the
	// keyguard, so the alert is visible on a locked device, until the finish button closes it.
	if (!mFeverDialog.isShowing()) {
	    if (mRapidHeatingDialog != null) {
		mRapidHeatingDialog.dismiss();
	    }
	    PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
	    @SuppressWarnings("deprecation")
	    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
		    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
	    // 点亮屏幕
	    wl.acquire();
	    mWakeLock = wl;
	    KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
	    @SuppressWarnings("deprecation")
	    KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
	    // disable keyguard
	    kl.disableKeyguard();
	    mKeyguardLock = kl;
	    mFeverDialog.show();
	}

	// The notification is built on each alarm, so its text is that of this alarm, high or low.
	if (KzyApplication.getInstance().isAppInBackground) {
	    // 处于后台或锁屏
	    if (mNotificationManager == null) {
		mNotificationManager = (NotificationManager) mContext
			.getSystemService(Context.NOTIFICATION_SERVICE);
	    }

	    if (mFeverPendingIntent == null) {
		// Created once with request code 0 and cached; every later notification reuses it to open
		// MainActivity.
		mFeverPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext,
			MainActivity.class), 0);
	    }

	    // 发烧预警
	    if (isHigh) {
		mFeverNotification = new Notification.Builder(mContext).setSmallIcon(
			R.drawable.ic_launcher_chat)
			.setTicker(mContext.getResources().getString(R.string.home_alert_dialog_high_message))
			.setContentTitle(
				mContext.getResources().getString(R.string.home_alert_dialog_high_message))
			.setContentText(
				mContext.getResources().getString(R.string.home_alert_dialog_high_message))
			.setContentIntent(mFeverPendingIntent).setNumber(1).getNotification();
	    } else {

		mFeverNotification = new Notification.Builder(mContext).setSmallIcon(
			R.drawable.ic_launcher_chat)
			.setTicker(mContext.getResources().getString(R.string.home_alert_dialog_low_message))
			.setContentTitle(
				mContext.getResources().getString(R.string.home_alert_dialog_low_message))
			.setContentText(
				mContext.getResources().getString(R.string.home_alert_dialog_low_message))
			.setContentIntent(mFeverPendingIntent).setNumber(1).getNotification();

	    }
	    // FLAG_AUTO_CANCEL makes the notification go away when the user taps it.
	    mFeverNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	    // The fixed id 1 makes each new alarm replace the previous notification instead of adding
	    // another; LowFeverWarn posts under the same id, so the two replace each other too.
	    mNotificationManager.notify(1, mFeverNotification);
	}
    }

    /**
     * @description 停止响铃
     */
    private void stopSound() {
	// Does nothing when there is no player; otherwise it stops and releases the player and clears
	// the field so feverPlaySound builds a new one.
	if (mMediaPlayer != null) {
	    mMediaPlayer.stop();
	    mMediaPlayer.release();
	    mMediaPlayer = null;
	}
    }

    /**
     * Receives the message sent by ShowDialogRunnable; for what 2 it only breaks out of the
     * switch.
     */
    private Handler mGetDeviceModelHandler = new Handler() {
	public void handleMessage(android.os.Message msg) {
	    switch (msg.what) {
	    case 2:
		break;
	    }
	};
    };
}
