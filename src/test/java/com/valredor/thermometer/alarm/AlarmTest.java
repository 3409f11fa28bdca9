/*
 * Exercises the fever, fever-subsided and room alerts by feeding readings from a simulated
 * thermometer into the logged-in app and advancing the main looper by hand. start resets the alert
 * singletons and stored settings, registers the alarm sound with ShadowMediaPlayer and records
 * each player made. It then logs in, powers the thermometer on and connects through the scan list,
 * and every test relies on that order. reading advances time after each value so the app handles
 * it, while dialog, message, vibration and players expose what the user would see, hear and feel.
 * pointer and drawn inspect the room views by drawing them.
 */
package com.valredor.thermometer.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.bluetooth.BluetoothLeService;
import com.valredor.thermometer.temperature.TemperatureFragment;
import com.valredor.thermometer.util.HomeModelFeverWarn;
import com.valredor.thermometer.util.LowFeverWarn;
import com.valredor.thermometer.util.SpUtil;
import com.valredor.thermometer.widget.HomeTemperatureScale;
import com.valredor.thermometer.widget.HomeTemperatureView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.Thermometer;

/** Issues 6 and 16: the fever alarm, the fever-subsided alert and the room alert (and its scale), raised by readings from the thermometer. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private AppHost host;
	private MainActivity main;
	private Thermometer thermometer;
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The mode is a static field, so it is set before the app is started.
		TemperatureFragment.mTempModel = TemperatureFragment.TEMPMODEL.REALTIMETEMPTEST;
		// The warners live in static fields; clearing both means none built in an earlier test is
		// reused here.
		ReflectionHelpers.setStaticField(LowFeverWarn.class, "mFeverWarn", null);
		ReflectionHelpers.setStaticField(HomeModelFeverWarn.class, "mFeverWarn", null);
		// Registers the fever alarm sound by its resource URI with a 3000 ms duration, so a player
		// created on it can prepare and play under Robolectric.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.fever_alarm)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Every MediaPlayer the app creates is collected, so tests can tell whether a sound
		// started and how many players there were.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		SpUtil.resetDefaultValue(app); // as the guide does on the first run
		SpUtil.resetDefaultTempValue(app); // as the room scale does on the first run
		// High-fever threshold of 38.0: a reading of 37.5 stays quiet and 38.6 rings.
		SpUtil.saveFloatSP(app, SpUtil.KZY_SHARE_RING_HIGHEST_TEMP_VALUE, 38.0f);
		host = AppHost.startLoggedIn("mum@example.com", "Tom");
		main = host.current(MainActivity.class);
		// The shadow adapter is enabled so the scan started by connect can find the simulated
		// thermometer.
		shadowOf(BluetoothLeService.mBluetoothAdapter).setEnabled(true);
		thermometer = new Thermometer(main);
		thermometer.powerOn();
		connect();
	}

	private void connect() throws Exception {
		// Tapping the circle starts a scan. 2100 ms of looper time lets results fill the list,
		// whose first item is the thermometer, and a further second lets the connection settle
		// before any reading.
		host.click(R.id.temperature_frag_circle_layout);
		run(2100);
		ListView list = (ListView) host.view(R.id.scan_device_listview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		host.idle();
		run(1000);
	}

	private void run(long ms) throws Exception {
		// Runs main-looper tasks that fall due within the given span of fake time, then lets the
		// host finish its own pending work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.idle();
	}

	/**
	 * Each value is followed by 2100 ms of looper time, which the tests rely on for the app to
	 * take the value up and raise any alert.
	 */
	private void reading(float celsius) throws Exception {
		thermometer.give(0, 0, celsius);
		run(2100);
	}

	private Dialog dialog() {
		// Only a dialog that is still showing counts, so a dismissed alert reads as none.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.fever_alert_message)).getText().toString();
	}

	/** The alarm keeps its last ring by the wall clock, which the test cannot run on: it is set back instead. */
	private void rangMinutesAgo(int minutes) {
		// The long multiplier keeps the product in long arithmetic; for example, 10 stores a ring
		// time 600000 ms before now.
		SpUtil.saveLongSP(main, SpUtil.KZY_SHARE_BEFORE_RING_TIME, System.currentTimeMillis() - minutes * 60000L);
	}

	private long vibration() {
		// Milliseconds the shadow vibrator was asked to vibrate.
		return shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	@Test
	public void feverAlarmRingsOnceWithinTheInterval() throws Exception {
		reading(37.5f);
		assertNull(dialog());
		assertTrue(players.isEmpty());
		reading(38.6f);
		Dialog alarm = dialog();
		assertEquals(main.getString(R.string.fever_high_alert_dialog_text), message(alarm));
		assertTrue(players.get(0).isPlaying());
		assertEquals(3000, vibration());
		// Finishing the alert must both close the dialog and stop the sound.
		alarm.findViewById(R.id.fever_alert_finish_btn).performClick();
		assertNull(dialog());
		assertFalse(players.get(0).isPlaying());

		// A second fever reading soon after the first neither shows a dialog nor creates another
		// player, because the ring interval has not passed.
		reading(38.8f);
		assertNull(dialog());
		assertEquals(1, players.size());
	}

	@Test
	public void theAlarmFollowsItsWaySwitchAndIntervalAndNotifiesInTheBackground() throws Exception {
		// Way 1 vibrates without sound. With interval setting 0, a ring 9 minutes ago still blocks
		// the alarm and one 10 minutes ago does not.
		SpUtil.saveIntSP(main, SpUtil.KZY_SHARE_RING_WAY, 1);
		SpUtil.saveIntSP(main, SpUtil.KZY_SHARE_RING_SPACE, 0);
		reading(38.6f);
		dialog().findViewById(R.id.fever_alert_finish_btn).performClick();
		assertTrue(players.isEmpty());
		assertEquals(3000, vibration());

		rangMinutesAgo(9);
		reading(38.6f);
		assertNull(dialog());
		rangMinutesAgo(10);
		// In the background, the alert is also posted as notification id 1 with the fever title.
		host.home();
		reading(38.6f);
		assertEquals(main.getString(R.string.fever_high_alert_dialog_text), message(dialog()));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(main.getString(R.string.fever_high_alert_dialog_title_text), shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
		dialog().findViewById(R.id.fever_alert_finish_btn).performClick();

		// With the alarm switched off, even a ring ten minutes back raises nothing.
		SpUtil.saveBooleanSP(main, SpUtil.KZY_SHARE_RING_SWITCH, false);
		rangMinutesAgo(10);
		reading(38.6f);
		assertNull(dialog());
	}

	@Test
	public void feverSubsidedAlertFollowsItsSwitch() throws Exception {
		reading(38.6f);
		dialog().findViewById(R.id.fever_alert_finish_btn).performClick();
		// The subsided alert is off by default, so falling to 36.0 shows nothing.
		reading(36.0f);
		assertNull(dialog());

		SpUtil.saveBooleanSP(main, SpUtil.KZY_SHARE_LOWFEVER_RING_SWITCH, true);
		reading(38.6f);
		// With it switched on, 36.1 is not yet low enough and 36.0 raises the subsided alert.
		reading(36.1f);
		assertNull(dialog());
		reading(36.0f);
		assertEquals(main.getString(R.string.fever_low_alert_dialog_text), message(dialog()));

		// The app is closed with Back and opened again, the thermometer switched off and on (the app
		// finds it again): the next alert shows on the new main screen.
		dialog().findViewById(R.id.fever_alert_finish_btn).performClick();
		main.onBackPressed();
		host.launchApp();
		host.advance(2100);
		main = host.current(MainActivity.class);
		thermometer.powerOff();
		thermometer.powerOn();
		run(1000);
		// The subsided alert's own last-ring time is set 30 minutes back so its interval does not
		// hold back the next alert.
		SpUtil.saveLongSP(main, SpUtil.KZY_SHARE_LOWFEVER_BEFORE_RING_TIME, System.currentTimeMillis() - 30 * 60000L);
		reading(38.6f);
		reading(36.0f);
		// The alert's context must wrap the reopened main screen rather than the one closed with
		// Back.
		assertSame(main, ((ContextWrapper) dialog().getContext()).getBaseContext());
	}

	/** The room scale's pointer: its place in units of a thirtieth of the width, and its colour as drawn. */
	private String pointer() {
		View scale = host.view(R.id.ot_temperature_realtime_linelayout);
		// Read by reflection, since the view does not expose it.
		float level = ReflectionHelpers.getField(scale, "mLevel");
		Bitmap drawn = Bitmap.createBitmap(scale.getWidth(), scale.getHeight(), Bitmap.Config.ARGB_8888);
		scale.draw(new Canvas(drawn));
		int unit = scale.getWidth() / 30;
		// Samples below the bar at x = unit × level; for example, a 900 px width gives a unit of
		// 30, and level 13.3 samples x = 399. The colour is masked to RGB, so alpha never appears
		// in the result.
		int colour = drawn.getPixel((int) (unit * level), scale.getHeight() / 3 * 2 + unit / 3 + unit);
		return String.format("%.1f #%06X", level, colour & 0xFFFFFF);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void roomAlertAboveTheHighAndBelowTheLowThreshold() throws Exception {
		// Switches the tab to room mode and lets it settle before the first reading.
		host.click(R.id.changemodel);
		run(1100);
		reading(25f);
		assertNull(dialog());
		// A reading of 25 lies between the room thresholds, so there is no alert, and the
		// pointer's place and colour are pinned.
		assertEquals("13.3 #40DE83", pointer());
		host.screenshot("room-mode");
		// The labels 20.0 and 35.0 (with their unit), centred at a third and two thirds of the width, stand apart.
		View scale = host.view(R.id.ot_temperature_realtime_linelayout);
		Paint paint = new Paint();
		// Rebuilds the scale's text sizes: the label is a third of the height over 1.2 and the
		// unit a third over 1.5. The right edge of the left label plus its unit must stop before
		// the left edge of the right label.
		paint.setTextSize(scale.getHeight() / 3 / 1.2f);
		float label = paint.measureText("20.0");
		paint.setTextSize(scale.getHeight() / 3 / 1.5f);
		assertTrue(scale.getWidth() / 3 + label / 2 + paint.measureText("℃") < scale.getWidth() * 2 / 3 - label / 2);

		reading(36f);
		assertEquals(main.getString(R.string.home_alert_dialog_high_message), message(dialog()));
		assertEquals("20.7 #FA8484", pointer());
		// The alert wakes the screen and lifts the lock screen until its OK is pressed.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
		// The latest wake lock is the one the alert took; the lock screen state is read through a
		// keyguard lock's shadow.
		assertTrue(wakeLock.isHeld());
		assertFalse(shadowOf(keyguard).isEnabled());
		dialog().findViewById(R.id.fever_alert_finish_btn).performClick();
		host.idle();
		assertFalse(wakeLock.isHeld());
		assertTrue(shadowOf(keyguard).isEnabled());
		// After OK, the main screen is on top again. A reading of 18 is below the low threshold
		// and is shown with two decimals.
		assertSame(main, host.current());
		reading(18f);
		assertEquals(main.getString(R.string.home_alert_dialog_low_message), message(dialog()));
		assertEquals("18.00", host.text(R.id.ot_temperature_frag_value_tv));
		assertEquals("8.7 #5AD9EB", pointer());
	}

	/** What the view draws at that size: its texts, and each bitmap as its width ("128px"). */
	private List<String> drawn(View view, int width, int height) {
		// Exact measure specs and a layout at the origin give the view its size without a parent.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		final List<String> drawn = new ArrayList<>();
		// A canvas that records instead of drawing. Only the drawText and drawBitmap overloads
		// taking float coordinates and a Paint are recorded, so other overloads leave no entry,
		// and nothing reaches the bitmap.
		view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add(bitmap.getWidth() + "px");
			}
		});
		return drawn;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void roomViewsDrawnBeforeAReadingShowTheThresholdsInTheUnitAndNoReading() throws Exception {
		// Unit 1 is Fahrenheit, so the default room thresholds of 20 and 35 ℃ are drawn as 68.0
		// and 95.0.
		SpUtil.saveIntSP(main, SpUtil.KZY_SHARE_TEMP_UNIT, 1);
		assertEquals(Arrays.asList("68.0", "℉", "95.0", "℉"), drawn(new HomeTemperatureScale(main), 900, 150));
		// After six icons and two limits, the badge fills its band ((900 - 4) / 3 = 298 px, taller than its picture) and holds no reading.
		assertEquals(Arrays.asList("298px", "-.-", "℃"), drawn(new HomeTemperatureView(main, null), 300, 900).subList(8, 11));
	}
}
