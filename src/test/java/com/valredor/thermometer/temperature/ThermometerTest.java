/*
 * Tests of the Bluetooth thermometer flow on the main screen. Each test starts with default
 * settings, is logged in with a saved child, has a shadow Bluetooth adapter turned on, and has a
 * Thermometer object powered on next to MainActivity. pickFrom taps a view to scan and picks the
 * first entry, reading feeds a measurement and returns whichever value view the current mode
 * shows, and run moves the main looper's clock. The tests cover connecting and disconnecting from
 * both screens, alarm and room colours, the unit switch, storing and uploading readings, the fever
 * notification, status-code filtering, interrupting a connection, turning Bluetooth on and
 * reconnecting.
 */
package com.valredor.thermometer.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.bean.HistoryTempBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.bluetooth.BluetoothLeService;
import com.valredor.thermometer.bluetooth.UUIDs;
import com.valredor.thermometer.db.HistoryTempListener;
import com.valredor.thermometer.db.SQLiteDB;
import com.valredor.thermometer.util.SpUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.Readings;
import standin.Thermometer;

/** Issue 5: find and connect the thermometer, real-time and room readings, keeping and uploading them. */
@RunWith(RobolectricTestRunner.class)
public class ThermometerTest {
	/**
	 * These three fields are made anew by start() before every test.
	 */
	private AppHost host;
	private MainActivity main;
	private Thermometer thermometer;

	@Before
	public void start() throws Exception {
		// Needed because logging straight in skips the guide, which would otherwise reset settings
		// such as the unit.
		SpUtil.resetDefaultValue(RuntimeEnvironment.getApplication()); // as the guide does on the first run
		host = AppHost.startLoggedIn("mum@example.com", "Tom");
		main = host.current(MainActivity.class);
		// With the adapter on, tapping the circle scans at once instead of asking to enable
		// Bluetooth (the last-but-one test turns it off on purpose).
		shadowOf(BluetoothLeService.mBluetoothAdapter).setEnabled(true);
		thermometer = new Thermometer(main);
		// Must be powered on before any scan, or the scan list stays empty.
		thermometer.powerOn();
	}

	/** Lets the clock run in one step: the thermometer stand-in and the app need no server here. */
	private void run(long ms) throws Exception {
		// Runs every main-looper task due within ms, then lets AppHost finish its own pending
		// work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.idle();
	}

	/** Taps the view, picks the thermometer from the scan list and, unless told not to, lets the link come up. */
	private void pickFrom(int viewId, boolean wait) throws Exception {
		host.click(viewId);
		// 2100 ms lets the scan run so the thermometer sits at position 0 of the list.
		run(2100);
		ListView list = (ListView) host.view(R.id.scan_device_listview);
		// A fresh row view for position 0 with id 0 imitates a tap on the first entry.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		host.idle();
		// Passing false leaves the connection attempt still running, which
		// tappingWhileConnectingInterruptsTheAttempt needs.
		if (wait) {
			run(1000);
		}
	}

	private String reading(int tempType, int fasten, float celsius) throws Exception {
		thermometer.give(tempType, fasten, celsius);
		run(2100);
		// mTempModel is static, so the view read follows the mode last set: the real-time value in
		// REALTIMETEMPTEST, the room value otherwise.
		return host.text(TemperatureFragment.mTempModel == TemperatureFragment.TEMPMODEL.REALTIMETEMPTEST ? R.id.temperature_frag_value_tv : R.id.ot_temperature_frag_value_tv);
	}

	private int colour(int id) {
		return ((TextView) host.view(id)).getCurrentTextColor();
	}

	@Test
	public void findConnectAndDisconnectFromBothScreens() throws Exception {
		pickFrom(R.id.temperature_frag_circle_layout, true);
		assertTrue(thermometer.isConnected());
		assertEquals(View.VISIBLE, host.view(R.id.temperature_frag_msg_stop_tv).getVisibility());

		host.click(R.id.main_tab_me);
		host.click(R.id.fragment_usecenter_device_management_button);
		assertEquals(main.getString(R.string.device_management_status_connected), host.text(R.id.tv_device_status_text));
		assertEquals(Thermometer.NAME, host.text(R.id.tv_device_name));
		host.click(R.id.tv_device_status_text);
		host.dialog().findViewById(R.id.manual_close_dialog_ok_btn).performClick();
		run(3000);
		assertFalse(thermometer.isConnected());
		assertEquals(main.getString(R.string.device_management_status_disconnected), host.text(R.id.tv_device_status_text));

		pickFrom(R.id.tv_device_status_text, true);
		assertTrue(thermometer.isConnected());
		assertEquals(main.getString(R.string.device_management_status_connected), host.text(R.id.tv_device_status_text));
	}

	@Test
	public void realTimeReadingsShowWithAlarmColourCurveBatteryAndWear() throws Exception {
		pickFrom(R.id.temperature_frag_circle_layout, true);
		int red = main.getResources().getColor(R.color.history_max_hight_temp_progress_color);
		assertEquals("36.50", reading(0, 0, 36.5f));
		assertEquals(main.getResources().getColor(R.color.realtime_normal_text_color), colour(R.id.temperature_frag_value_tv));
		// With a first argument of 1 at 37.8 °C the value takes the colour held in red.
		assertEquals("37.80", reading(1, 0, 37.8f));
		assertEquals(red, colour(R.id.temperature_frag_value_tv));
		// A fasten argument of 0 keeps the wear alert icon hidden; 1 below makes it visible.
		assertEquals(View.GONE, host.view(R.id.ll_device_fasten_alert_icon).getVisibility());

		// Stores unit 1 and sends the broadcast that makes the screen read it again.
		SpUtil.saveIntSP(main, SpUtil.KZY_SHARE_TEMP_UNIT, 1);
		main.sendBroadcast(new Intent("com.valredor.temp.changeunit"));
		// 39.2 × 1.8 + 32 = 102.56 °F, yet "102.60" is expected, so the figure is held to one
		// decimal before it is printed with two.
		assertEquals("102.60", reading(1, 1, 39.2f));
		assertEquals("℉", host.text(R.id.temperature_frag_tag_tv));
		// Three readings so far, so the curve view's mTempDataInfoLists field holds three points.
		assertEquals(3, ((List<?>) ReflectionHelpers.getField(host.view(R.id.temperature_realtime_linelayout), "mTempDataInfoLists")).size());
		assertEquals(View.VISIBLE, host.view(R.id.ll_device_fasten_alert_icon).getVisibility());

		// A battery level of 20 is expected to show the battery_25 drawable once idle has
		// delivered the update.
		thermometer.setBattery(20);
		host.idle();
		assertEquals(R.drawable.battery_25, shadowOf(host.view(R.id.main_battery_tv).getBackground()).getCreatedFromResId());
	}

	@Test
	public void roomModeWritesTheModeAndColoursReadingsByRoomThresholds() throws Exception {
		pickFrom(R.id.temperature_frag_circle_layout, true);
		// The link starts in mode 1; tapping changemodel writes mode 2 to the thermometer within
		// 1100 ms.
		assertEquals(1, thermometer.getMode());
		host.click(R.id.changemodel);
		run(1100);
		assertEquals(2, thermometer.getMode());
		// In room mode 15 and 36 take two fixed RGB colours, while 25 keeps the normal text
		// colour.
		assertEquals("15.00", reading(0, 0, 15f));
		assertEquals(Color.rgb(90, 217, 235), colour(R.id.ot_temperature_frag_value_tv));
		assertEquals("25.00", reading(0, 0, 25f));
		assertEquals(main.getResources().getColor(R.color.realtime_normal_text_color), colour(R.id.ot_temperature_frag_value_tv));
		assertEquals("36.00", reading(0, 0, 36f));
		assertEquals(Color.rgb(250, 132, 132), colour(R.id.ot_temperature_frag_value_tv));
	}

	@Test
	public void aTabViewMadeAgainStillFollowsTheUnit() throws Exception {
		// The tab's view is destroyed and made again, as a fragment detached and attached (a back stack) has it.
		FragmentManager fm = main.getSupportFragmentManager();
		// Detach and attach destroy the tab's view and make it again; the broadcast below must
		// still reach the new view.
		fm.beginTransaction().detach(main.temperatureFragment).commit();
		host.idle();
		fm.beginTransaction().attach(main.temperatureFragment).commit();
		host.idle();
		SpUtil.saveIntSP(main, SpUtil.KZY_SHARE_TEMP_UNIT, 1);
		main.sendBroadcast(new Intent("com.valredor.temp.changeunit"));
		host.idle();
		assertEquals("℉", host.text(R.id.temperature_frag_tag_tv));
		fm.beginTransaction().detach(main.temperatureFragment).commit();
		host.idle();
	}

	@Test
	public void readingsAreKeptLocallyAndReachTheServer() throws Exception {
		pickFrom(R.id.temperature_frag_circle_layout, true);
		reading(1, 0, 36.6f);
		final KzyApplication app = KzyApplication.getInstance();
		// Readings the server received, kept per child id; the list is read live, so waitFor sees
		// the upload arrive.
		final List<Readings.Reading> uploaded = host.server.readings.readings(app.childrenInfoBean.getId());
		host.waitFor("the upload", () -> uploaded.size() == 1);
		// Floats are compared within 0.001.
		assertEquals(36.6f, uploaded.get(0).num, 0.001f);

		final List<HistoryTempBean> kept = new ArrayList<HistoryTempBean>();
		SQLiteDB db = new SQLiteDB(main);
		// The date bound lies far enough back to take every row; the checks after close expect the
		// listener to have been called by then.
		db.getHistoryTempByDateAndUser(app.userInfo, app.childrenInfoBean, new HistoryTempListener() {
			@Override
			public void onSuccess(List<HistoryTempBean> list) {
				kept.addAll(list);
			}
		}, "2000-01-01 00:00:00");
		db.close();
		assertEquals(1, kept.size());
		assertEquals(36.6f, kept.get(0).getNum(), 0.001f);
		// The stored row and the upload carry the same date.
		assertEquals(uploaded.get(0).date, kept.get(0).getDate());
		// equals must be false for null, for an object of another type and for an empty bean.
		assertFalse(kept.get(0).equals(null));
		assertFalse(kept.get(0).equals(uploaded.get(0)));
		assertFalse(kept.get(0).equals(new HistoryTempBean()));
	}

	@Test
	public void feverReportNotificationFollowsTheServer() throws Exception {
		pickFrom(R.id.temperature_frag_circle_layout, true);
		reading(1, 0, 38.2f);
		// Waits for the upload so the server holds the reading before the report is asked for.
		host.waitFor("the upload", () -> host.server.readings.readings(KzyApplication.getInstance().childrenInfoBean.getId()).size() == 1);
		// the report task the app scheduled (every 50 s) runs once here instead of waiting for its timer
		main.temperatureFragment.mGetChildReportTask.run();
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// A reading of 38.2 leads to one notification carrying the status_2 title.
		host.waitFor("the report notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(main.getString(R.string.userbaby_report_status_2_title), n.extras.getString(Notification.EXTRA_TITLE));

		// The fever goes down: the next report replaces the notification with its own title (the one
		// this screen posts; screens of earlier tests may still post theirs into the same place).
		reading(1, 0, 37.0f);
		// Waits for the second upload, so the server now holds both readings.
		host.waitFor("the upload", () -> host.server.readings.readings(KzyApplication.getInstance().childrenInfoBean.getId()).size() == 2);
		main.temperatureFragment.mGetChildReportTask.run();
		// Reads the fragment's mFeverNotification field, because that is the notification this
		// screen posted.
		host.waitFor("the new report", () -> main.getString(R.string.userbaby_report_status_3_title)
				.equals(((Notification) ReflectionHelpers.getField(main.temperatureFragment, "mFeverNotification")).extras.getString(Notification.EXTRA_TITLE)));
		// Notification id 0 now carries the status_3 title.
		assertEquals(main.getString(R.string.userbaby_report_status_3_title), shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void onlyStateCode20CarriesAReadingAndTheTimeAnswerStartsThem() throws Exception {
		pickFrom(R.id.temperature_frag_circle_layout, true);
		// The thermometer receives the year low byte first. A low byte of 0xE8 is -24 as a Java
		// byte, and & 0xFF turns it into 232; the high byte is shifted up 8 bits and ORed in.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), (thermometer.getTimeWritten()[0] & 0xFF) | thermometer.getTimeWritten()[1] << 8);
		assertEquals(1, thermometer.getMode());
		String before = host.text(R.id.temperature_frag_value_tv);
		// Status byte 21 with the same payload bytes leaves the value text unchanged; only 20
		// makes it show "36.50".
		thermometer.send(UUIDs.REALTIME_TEMPERATURE_MEASUREMENT, (byte) 21, (byte) 0, (byte) 0, (byte) 0x42, (byte) 0x0E);
		run(200);
		assertEquals(before, host.text(R.id.temperature_frag_value_tv));
		thermometer.send(UUIDs.REALTIME_TEMPERATURE_MEASUREMENT, (byte) 20, (byte) 0, (byte) 0, (byte) 0x42, (byte) 0x0E);
		run(200);
		assertEquals("36.50", host.text(R.id.temperature_frag_value_tv));
	}

	@Test
	public void tappingWhileConnectingInterruptsTheAttempt() throws Exception {
		// Does not wait, so the attempt is still running when the circle is tapped again.
		pickFrom(R.id.temperature_frag_circle_layout, false);
		assertTrue(main.mIsConnecting);
		host.click(R.id.temperature_frag_circle_layout);
		run(1000);
		assertFalse(main.mIsConnecting);
		assertFalse(thermometer.isConnected());
		assertEquals(main.getString(R.string.temperature_please_connect_device), host.text(R.id.temperature_frag_msg_tv));
	}

	@Test
	public void bluetoothOffIsTurnedOnBeforeScanning() throws Exception {
		// With the adapter off, tapping the circle starts an ACTION_REQUEST_ENABLE request, which
		// AppHost records in external.
		shadowOf(BluetoothLeService.mBluetoothAdapter).setEnabled(false);
		host.click(R.id.temperature_frag_circle_layout);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, host.external.get(0).intent.getAction());
		shadowOf(BluetoothLeService.mBluetoothAdapter).setEnabled(true);
		// The adapter is turned on before the OK answer, so the scan that follows finds the one
		// thermometer.
		host.answerExternal(Activity.RESULT_OK, null);
		run(2100);
		assertEquals(1, ((ListView) host.view(R.id.scan_device_listview)).getAdapter().getCount());
	}

	@Test
	public void aLostLinkIsReconnectedWhenTheThermometerIsBack() throws Exception {
		pickFrom(R.id.temperature_frag_circle_layout, true);
		// Powering off drops the link; the screen shows the reconnecting message until powerOn,
		// and 1000 ms later both sides are connected again.
		thermometer.powerOff();
		host.idle();
		assertFalse(main.isConnected());
		assertEquals(main.getString(R.string.device_now_reconnecting_text), host.text(R.id.temperature_frag_msg_tv));
		thermometer.powerOn();
		run(1000);
		assertTrue(main.isConnected());
		assertTrue(thermometer.isConnected());
	}
}
