/*
 * Receives temperature readings by broadcast and turns them into alerts. Readings with the
 * home-model action go straight to HomeModelFeverWarn. The fever-model action is handled here: a
 * reading at or above the stored high threshold rings, vibrates, shows a dialog and, when the app
 * is in the background, posts a notification. The mHadFever flag links a later low reading to that
 * high one, so the low-fever alert fires at most once per fever. All thresholds, the switch, the
 * alert way and the throttle time are read from SpUtil on every reading.
 */
package com.valredor.thermometer.temperature;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.HomeModelFeverWarn;
import com.valredor.thermometer.util.LogCat;
import com.valredor.thermometer.util.LowFeverWarn;
import com.valredor.thermometer.util.SpUtil;

/**
 * 发烧与房间温度提醒服务：TemperatureFragment 绑定它，并把每个读数（℃）以广播发来。
 */
public class FeverWarnService extends Service {
	/**
	 * Both actions carry the reading as a float under KEY_TEMPVALUE, and senders must use these
	 * exact strings to match the filter built in onCreate.
	 */
	public static final String ACTION_SEND_TEMPVALUE_FEVERMODEL = "com.valredor.thermometer.HomeModelFeverWarnService.ACTION_SEND_TEMPVALUE_FEVERMODEL";
	public static final String ACTION_SEND_TEMPVALUE_HOMEMODEL = "com.valredor.thermometer.HomeModelFeverWarnService.ACTION_SEND_TEMPVALUE_HOMEMODEL";
	public static final String KEY_TEMPVALUE = "key_homemodel_tempvalue";

	/** 本次发烧后尚未提醒退烧 */
	private boolean mHadFever = false;
	/** 提醒间隔：KZY_SHARE_RING_SPACE 的序号对应的分钟数（同 select_alert_space） */
	private static final int[] RING_SPACE_MINUTES = { 10, 30, 60, 120, 180, 240, 480 };
	/**
	 * The looping alarm player is created lazily by playSound and released only by the dialog's
	 * finish button, which is what stops the sound.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * The dialog is kept so that a second high reading does not stack another dialog while one is
	 * still showing.
	 */
	private Dialog mFeverDialog;

	private final BroadcastReceiver mTempReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0f, which in fever mode is handled like any other low
			// reading.
			float value = intent.getFloatExtra(KEY_TEMPVALUE, 0f);
			if (ACTION_SEND_TEMPVALUE_HOMEMODEL.equals(intent.getAction())) {
				HomeModelFeverWarn.getInstance(FeverWarnService.this).onFeverAlerts(value);
				return;
			}
			// LowFeverWarn 与高烧提醒的弹框都需要 Activity
			MainActivity main = KzyApplication.getInstance().getMainActivity();
			if (value >= SpUtil.getFloatSp(FeverWarnService.this, SpUtil.KZY_SHARE_RING_HIGHEST_TEMP_VALUE)) {
				// The flag is raised before the switch and interval checks, so it is set even when
				// no alert actually fires.
				mHadFever = true;
				onFeverAlerts(main);
			} else if (mHadFever && value <= SpUtil.getFloatSp(FeverWarnService.this, SpUtil.KZY_SHARE_RING_LOWFEVER_TEMP_VALUE)) {
				// The flag is cleared even when the activity is null, so that fever's low alert is
				// dropped, not retried.
				mHadFever = false;
				if (main != null) {
					LowFeverWarn.getInstance(main).onLowFeverAlerts(value);
				}
			}
		}
	};

	/** 高烧提醒：开关打开且距上次提醒已过提醒间隔时，按提醒方式响铃、震动，弹框，在后台时再发通知 */
	private void onFeverAlerts(MainActivity main) {
		if (!SpUtil.getBooleanSp(this, SpUtil.KZY_SHARE_RING_SWITCH)) {
			return;
		}
		// This is the throttle: a before value of 0 means there has been no alert yet. For
		// example, space 2 maps to 60 minutes, so a reading 59 minutes after the last alert
		// returns here. An index outside the table disables the throttle.
		long before = SpUtil.getLongSp(this, SpUtil.KZY_SHARE_BEFORE_RING_TIME);
		int space = SpUtil.getIntSp(this, SpUtil.KZY_SHARE_RING_SPACE);
		if (before != 0 && space >= 0 && space < RING_SPACE_MINUTES.length
				&& System.currentTimeMillis() - before < RING_SPACE_MINUTES[space] * 60000L) {
			return;
		}
		// Any way value other than 0, 1 or 2 skips both sound and vibration but still shows the
		// dialog and notification.
		int way = SpUtil.getIntSp(this, SpUtil.KZY_SHARE_RING_WAY);// 0 响铃，1 震动，2 响铃加震动
		if (way == 0 || way == 2) {
			playSound();
		}
		if (way == 1 || way == 2) {
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(3000);
		}
		// The time is saved right after sound and vibration, so the next throttle window counts
		// from here even if no dialog can be shown.
		SpUtil.saveLongSP(this, SpUtil.KZY_SHARE_BEFORE_RING_TIME, System.currentTimeMillis());
		if (main != null && (mFeverDialog == null || !mFeverDialog.isShowing())) {
			// The low-fever layout is reused, with only its title and message switched to the
			// high-fever text.
			View v = LayoutInflater.from(main).inflate(R.layout.fever_low_alert_dialog_layout, null);
			((TextView) v.findViewById(R.id.fever_alert_title)).setText(R.string.fever_high_alert_dialog_title_text);
			((TextView) v.findViewById(R.id.fever_alert_message)).setText(R.string.fever_high_alert_dialog_text);
			v.findViewById(R.id.fever_alert_finish_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Releasing the looping player stops the sound, and nulling it makes playSound
					// build a fresh player next time.
					if (mMediaPlayer != null) {
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
					mFeverDialog.dismiss();
				}
			});
			mFeverDialog = new Dialog(main, R.style.scan_device_activity_style);
			mFeverDialog.setContentView(v);
			// The dialog is not cancelable, so only the finish button closes it and silences the
			// alarm.
			mFeverDialog.setCancelable(false);
			mFeverDialog.show();
		}
		// The notification uses a fixed id of 1 and auto-cancel, so a newer alert replaces an
		// unread one and a tap opens MainActivity.
		if (KzyApplication.getInstance().isAppInBackground) {
			Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher_chat)
					.setTicker(getString(R.string.fever_high_alert_dialog_text))
					.setContentTitle(getString(R.string.fever_high_alert_dialog_title_text))
					.setContentText(getString(R.string.fever_high_alert_dialog_text))
					.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
					.setAutoCancel(true).build();
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, n);
		}
	}

	/** 循环响铃，直到关闭提醒框 */
	private void playSound() {
		try {
			// While the player still exists, a repeat alert only calls start again on the prepared
			// player.
			if (mMediaPlayer == null) {
				MediaPlayer player = new MediaPlayer();
				// The raw alarm resource is addressed by an android.resource URI, and prepare is
				// synchronous, so start can follow at once.
				player.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.fever_alarm));
				player.setLooping(true);
				player.prepare();
				mMediaPlayer = player;
			}
			mMediaPlayer.start();
		} catch (Exception e) {
			LogCat.e("FeverWarnService", "alarm sound: " + e);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(ACTION_SEND_TEMPVALUE_FEVERMODEL);
		filter.addAction(ACTION_SEND_TEMPVALUE_HOMEMODEL);
		// Registering here and unregistering in onDestroy keeps the receiver alive exactly as long
		// as the service.
		registerReceiver(mTempReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mTempReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// This is a plain Binder with no methods: binding only keeps the service running, and
		// clients reach it by broadcast.
		return new Binder();
	}
}
