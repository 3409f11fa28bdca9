package com.valredor.thermometer;

import android.view.ViewGroup;

import com.valredor.thermometer.activity.GuideActivity;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric (the host) against the stand-ins, from the launcher
 * activity on, and saves a PNG of each screen it reaches under target/screens/.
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
		int[] tabs = {R.id.main_tab_care, R.id.main_tab_movement, R.id.main_tab_me};
		String[] names = {"04-main-care", "05-main-chat", "06-main-me"};
		for (int i = 0; i < tabs.length; i++) {
			host.click(tabs[i]);
			host.screenshot(names[i]);
		}
	}
}
