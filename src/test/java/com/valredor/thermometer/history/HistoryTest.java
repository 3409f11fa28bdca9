package com.valredor.thermometer.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.bean.HistoryTempBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.temperature.CalendarActivity;
import com.valredor.thermometer.temperature.HistoryTempRecordsActivity;
import com.valredor.thermometer.util.SpUtil;
import com.valredor.thermometer.widget.DateWidgetDayCell;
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

	/** "yyyy-MM-dd" of the given day of this month plus months. */
	static String monthDay(int months, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DATE, 1);
		c.add(Calendar.MONTH, months);
		c.set(Calendar.DATE, dayOfMonth);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The Temperature tab's title button (fever mode) opens the one-day curve. */
	private void openHistory() throws Exception {
		host.click(R.id.activity_title_right_tv);
		host.advance(500);
		host.current(HistoryTempRecordsActivity.class);
	}

	private DateWidgetDayCell cell(String day) {
		List<View> cells = new ArrayList<>();
		collect(host.current().getWindow().getDecorView(), cells);
		for (View v : cells) {
			if (new SimpleDateFormat("yyyy-MM-dd").format(((DateWidgetDayCell) v).getDate().getTime()).equals(day)) {
				return (DateWidgetDayCell) v;
			}
		}
		throw new AssertionError("no cell for " + day);
	}

	private static void collect(View v, List<View> cells) {
		if (v instanceof DateWidgetDayCell) {
			cells.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), cells);
			}
		}
	}

	private void tap(View v) throws Exception {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
		host.advance(300);
	}

	@Test
	public void oneDayCurve() throws Exception {
		store(day(0), "00:10", 36.8f, 37.9f);
		store(day(-1), "08:00", 36.5f);
		openHistory();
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

	@Test
	public void feverCalendar() throws Exception {
		String fever = monthDay(-1, 10), picked = monthDay(-1, 12);
		store(fever, "09:00", 37.2f, 38.1f, 37.0f);
		store(picked, "20:00", 36.6f, 36.9f);
		openHistory();
		host.click(R.id.selcet_date_history);
		host.current(CalendarActivity.class);
		tap(cell(day(1)));
		host.current(CalendarActivity.class);
		assertEquals(host.current().getString(R.string.select_later_day), ShadowToast.getTextOfLatestToast());

		host.click(R.id.calendar_before_btn);
		host.advance(300);
		assertEquals(fever.substring(0, 7), host.text(R.id.calendar_title_tv));
		assertEquals(1, cell(fever).getBgState());
		assertEquals(0, cell(picked).getBgState());
		host.screenshot("history-calendar");
		tap(cell(picked));
		host.current(HistoryTempRecordsActivity.class);
		assertEquals(picked.replace('-', '/'), host.text(R.id.history_start_date_tv));
		assertEquals(List.of(picked + " 20:00:00=36.6", picked + " 20:01:00=36.9"), curve());
	}

	/** The month shown is asked for as a whole, its first and last days included, across the turn of the year. */
	@Test
	public void calendarMonthEdges() throws Exception {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		store((year - 1) + "-12-31", "23:50", 38.0f);
		store(year + "-01-01", "00:05", 38.2f);
		openHistory();
		host.click(R.id.selcet_date_history);
		for (int i = Calendar.getInstance().get(Calendar.MONTH); i >= 0; i--) {
			host.click(R.id.calendar_before_btn);
		}
		host.advance(300);
		assertEquals((year - 1) + "-12", host.text(R.id.calendar_title_tv));
		assertEquals(1, cell((year - 1) + "-12-31").getBgState());
		assertEquals(0, cell(year + "-01-01").getBgState());
		host.click(R.id.calendar_after_btn);
		host.advance(300);
		assertEquals(year + "-01", host.text(R.id.calendar_title_tv));
		assertEquals(1, cell(year + "-01-01").getBgState());
	}
}
