/*
 * Robolectric tests that drive the app through AppHost from the moment it opens. They cover the
 * opening wait, the first-run guide versus going straight to the main screen, a forced update when
 * the server's minimum build is set, and paging the guide with its dots. They also cover restoring
 * a saved login, the logout and guide reset after an upgrade, and how a JSON parse failure is
 * reported. The tests share the application object and its SpUtil preferences, so a second start
 * in the same test sees what the first run stored.
 */
package com.valredor.thermometer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.GuideActivity;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.activity.UpdateActivity;
import com.valredor.thermometer.bean.UserInfoBaseBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 2: opening the app, the first-run guide, staying logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Cast once so the tests can read the application's isLogin and userInfo fields directly.
	 */
	private final KzyApplication app = (KzyApplication) RuntimeEnvironment.getApplication();

	@Test
	public void firstLaunchShowsTheGuideAndLaterLaunchesGoStraightToMain() throws Exception {
		AppHost host = AppHost.start();
		// Moves the clock 2100 ms so the delayed switch away from the opening screen has happened
		// before the current activity is checked.
		host.advance(2100);
		host.current(GuideActivity.class);

		// A second start in the same test: the first run's stored preferences make this one skip
		// the guide.
		host = AppHost.start();
		host.advance(2100);
		host.current(MainActivity.class);
	}

	@Test
	public void anOutdatedAppIsSentToTheForcedUpdate() throws Exception {
		AppHost host = AppHost.bare();
		// Set before launchApp so the app's first version check already sees it; the update screen
		// may only appear after the server replies, hence waitFor.
		host.server.versions.minimumBuild = 342;
		host.launchApp();
		host.waitFor("the update prompt", () -> host.current() instanceof UpdateActivity);
	}

	@Test
	public void theGuidePagesSwipeWithTheirDotsAndTheLastOneStartsTheApp() throws Exception {
		// Stores unit 1 before starting, so the check below proves that the guide's first run
		// writes the default 0 back.
		SpUtil.saveIntSP(app, SpUtil.KZY_SHARE_TEMP_UNIT, 1);
		AppHost host = AppHost.start();
		host.advance(2100);
		host.current(GuideActivity.class);
		assertEquals("settings are reset to their defaults", 0, SpUtil.getIntSp(app, SpUtil.KZY_SHARE_TEMP_UNIT));
		ViewGroup pages = (ViewGroup) host.view(R.id.scroll_layout);
		ViewGroup dots = (ViewGroup) host.view(R.id.l_layout);
		// Starts at 1 because page 0 is already shown. With 4 pages the loop swipes three times;
		// after each swipe the new page's dot is disabled to mark it and the previous dot is
		// enabled again, and start stays GONE until the last page.
		for (int page = 1; page < pages.getChildCount(); page++) {
			assertEquals(View.GONE, host.view(R.id.start).getVisibility());
			swipeLeft(pages);
			// Gives the scroll time to settle before the dots are read.
			host.advance(1000);
			assertFalse("dot " + page + " marks the page shown", dots.getChildAt(page).isEnabled());
			assertTrue(dots.getChildAt(page - 1).isEnabled());
		}
		assertEquals(View.VISIBLE, host.view(R.id.start).getVisibility());
		host.click(R.id.start);
		host.current(MainActivity.class);
	}

	/**
	 * Builds a leftward drag: down at 80% of the width, five moves of 12% each 10 ms apart, then
	 * up at 20% after 60 ms. For a width of 1000 that is 800, then 680, 560, 440, 320, 200, and up
	 * at 200.
	 */
	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float from = view.getWidth() * 0.8f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * view.getWidth() * 0.12f, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, from - view.getWidth() * 0.6f, y, 0));
	}

	@Test
	public void aLoginSavedByAnEarlierRunIsRestored() throws Exception {
		// Leaves a saved login with a baby name, which the main screen then shows.
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Lily");
		assertTrue(app.isLogin);
		assertEquals("mum@example.com", app.userInfo.getAccount());
		assertEquals("Lily", host.text(R.id.main_baby_name_tv));
	}

	@Test
	public void anUpgradeStartsLoggedOutAndShowsTheGuideAgain() throws Exception {
		AppHost.startLoggedIn("mum@example.com", "Lily");
		// Storing a version code one below the current one makes the rerun of onCreate treat this
		// as an upgrade; isLogin is cleared first so the assertion shows onCreate did not set it
		// again.
		SpUtil.saveIntSP(app, "appversion", SpUtil.getVersionCode(app) - 1);
		app.isLogin = false;
		app.onCreate();
		assertFalse(app.isLogin);
		assertTrue(SpUtil.getBooleanSp(app, "first_launch"));
		assertEquals(SpUtil.getVersionCode(app), SpUtil.getIntSp(app, "appversion"));
	}

	@Test
	public void aLoginWithoutASavedBabyIsNotRestored() throws Exception {
		// With no baby name saved, the stored login is not restored.
		AppHost.startLoggedIn("mum@example.com");
		assertFalse(app.isLogin);
	}

	@Test
	public void malformedJsonGivesAFailedBeanOfTheAskedClass() {
		// Truncated JSON does not throw: fromJson still returns an instance of the class asked
		// for, with isSuccess false and a fixed message.
		UserInfoBaseBean bean = ParserJson.fromJson("{\"IsSuccess\": tru", UserInfoBaseBean.class);
		assertFalse(bean.isSuccess());
		assertEquals("服务器端数据出错", bean.getMsg());
		assertFalse("an empty body fails the same way", ParserJson.fromJson("", UserInfoBaseBean.class).isSuccess());
	}
}
