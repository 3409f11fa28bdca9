package com.valredor.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.valredor.thermometer.activity.GuideActivity;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.bluetooth.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Thermometer;

/**
 * The start: runs the app under Robolectric (the host) against the stand-ins, from the launcher
 * activity on, and saves a PNG of each screen it reaches under target/screens/. The thermometer
 * stand-in lies switched on nearby; the start connects it from the Temperature tab, as a user would.
 * mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost host = AppHost.start();
		host.screenshot("01-welcome");
		host.advance(2100);
		if (host.current() instanceof GuideActivity) {
			host.screenshot("02-guide");
			ViewGroup dots = (ViewGroup) host.view(R.id.l_layout);
			dots.getChildAt(((ViewGroup) host.view(R.id.scroll_layout)).getChildCount() - 1).performClick();
			host.advance(1000);
			host.screenshot("02-guide-last");
			host.click(R.id.start);
		}
		host.current(MainActivity.class);
		host.screenshot("03-main-temperature");

		// The thermometer lies nearby, switched on; a tap on the circle finds it, a tap on it connects.
		shadowOf(BluetoothLeService.mBluetoothAdapter).setEnabled(true);
		Thermometer thermometer = new Thermometer(host.current());
		thermometer.give(0, 0, 36.4f, 36.6f, 36.9f, 37.3f, 37.8f, 38.2f);
		thermometer.powerOn();
		host.click(R.id.temperature_frag_circle_layout);
		host.advance(2100);
		host.screenshot("03-scan-device");
		ListView devices = (ListView) host.view(R.id.scan_device_listview);
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		host.idle();
		host.advance(13000);
		host.screenshot("03-main-temperature-live");
		if (host.dialog() != null) {
			// The readings pass the fever threshold: the alarm shows until its OK is pressed.
			host.dialog().findViewById(R.id.fever_alert_finish_btn).performClick();
			host.idle();
		}
		int[] tabs = {R.id.main_tab_care, R.id.main_tab_movement, R.id.main_tab_me};
		String[] names = {"04-main-care", "05-main-chat", "06-main-me"};
		for (int i = 0; i < tabs.length; i++) {
			host.click(tabs[i]);
			host.screenshot(names[i]);
		}
	}
}
