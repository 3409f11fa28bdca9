package com.valredor.thermometer.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.bean.HistoryTempBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.temperature.HistoryTempRecordsActivity;
import com.valredor.thermometer.util.SpUtil;
import com.valredor.thermometer.widget.HistoryLineGraphView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Readings;

/** Issue 7: the one-day curve, the fever calendar and the weekly statistics, from readings stored on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {
	private AppHost host;

	@Before
	public void start() throws Exception {
		SpUtil.resetDefaultValue(RuntimeEnvironment.getApplication()); // as the guide does on the first run
		host = AppHost.startLoggedIn("mum@example.com", "Tom");
	}

	/** "yyyy-MM-dd" of today plus days. */
	static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Stores readings of the selected baby on the server, one a minute from day + " " + time ("HH:mm"). */
	private void store(String day, String time, float... nums) {
		List<Readings.Reading> list = host.server.readings.readings(KzyApplication.getInstance().childrenInfoBean.getId());
		int minute = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
		for (float num : nums) {
			Readings.Reading r = new Readings.Reading();
			r.num = num;
			r.date = String.format("%s %02d:%02d:00", day, minute / 60, minute % 60);
			minute++;
			list.add(r);
		}
	}

	private List<String> curve() {
		List<String> shown = new ArrayList<>();
		List<List<HistoryTempBean>> lists = ReflectionHelpers.getField(host.view(R.id.history_temp_linegraph_view), "mAllTempInfoLists");
		for (List<HistoryTempBean> list : lists) {
			for (HistoryTempBean b : list) {
				shown.add(b.getDate() + "=" + b.getNum());
			}
		}
		return shown;
	}

	private void swipe(float dx) throws Exception {
		View v = host.view(R.id.history_temp_scrollview);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 500 + dx, 300, 0));
		host.advance(300);
	}

	@Test
	public void oneDayCurve() throws Exception {
		store(day(0), "00:10", 36.8f, 37.9f);
		store(day(-1), "08:00", 36.5f);
		host.click(R.id.activity_title_right_tv);
		host.advance(500);
		host.current(HistoryTempRecordsActivity.class);
		assertEquals(day(0).replace('-', '/'), host.text(R.id.history_start_date_tv));
		assertEquals(List.of(day(0) + " 00:10:00=36.8", day(0) + " 00:11:00=37.9"), curve());
		host.screenshot("history-day");

		HistoryLineGraphView graph = (HistoryLineGraphView) host.view(R.id.history_temp_linegraph_view);
		int screen = host.current().getResources().getDisplayMetrics().widthPixels;
		assertEquals(12 * screen, graph.getWidth());
		host.click(R.id.twelve_hour_btn);
		assertEquals(2 * screen, graph.getWidth());
		host.click(R.id.hours_btn);
		assertEquals(screen, graph.getWidth());

		swipe(200);
		assertEquals(day(-1).replace('-', '/'), host.text(R.id.history_start_date_tv));
		assertEquals(List.of(day(-1) + " 08:00:00=36.5"), curve());
		swipe(-200);
		assertEquals(day(0).replace('-', '/'), host.text(R.id.history_start_date_tv));
		swipe(-200);
		assertEquals(day(0).replace('-', '/'), host.text(R.id.history_start_date_tv));
		assertEquals(host.current().getString(R.string.select_later_day), ShadowToast.getTextOfLatestToast());
	}
}
