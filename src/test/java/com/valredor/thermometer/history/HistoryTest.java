/*
 * Tests the history screens against readings put on the test server: the one-day curve with its
 * taps, day swipes, pinch and zoom buttons, the month calendar of fever days, and the weekly
 * statistics pager. Helpers build dated readings (store, day, monthDay), make touch input (touch,
 * swipe, pinch, twoFingers) and read view state by reflection (curve, feverDays, chart, cell,
 * page). Server answers arrive on other threads, so expect retries a check until it matches and,
 * on timeout, asserts again so the failure shows the real value.
 */
package com.valredor.thermometer.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.bean.HistoryTempBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.temperature.CalendarActivity;
import com.valredor.thermometer.temperature.HistoryTempRecordsActivity;
import com.valredor.thermometer.temperature.HistoryTempStatisticsActivity;
import com.valredor.thermometer.util.SpUtil;
import com.valredor.thermometer.widget.DateWidgetDayCell;
import com.valredor.thermometer.widget.HScrollView;
import com.valredor.thermometer.widget.HistoryLineGraphView;
import com.valredor.thermometer.widget.chart.StickEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.History;
import standin.Readings;

/** Issues 7 and 15: the one-day curve (its zoom by button and by pinch), the fever calendar and the weekly statistics, from readings stored on the server. */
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
		// Calendar.add rolls across months and years, so day(-1) on the 1st gives the last day of
		// the month before.
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Stores readings of the selected baby on the server, one a minute from day + " " + time ("HH:mm"). */
	private void store(String day, String time, float... nums) {
		// Adds to the server's live list for the selected baby, so later requests see these
		// readings.
		List<Readings.Reading> list = host.server.readings.readings(KzyApplication.getInstance().childrenInfoBean.getId());
		// "08:00" gives 8 × 60 + 0 = 480 minutes.
		int minute = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
		for (float num : nums) {
			Readings.Reading r = new Readings.Reading();
			r.num = num;
			// Each reading is one minute after the last: minute 481 gives "08:01:00".
			r.date = String.format("%s %02d:%02d:00", day, minute / 60, minute % 60);
			minute++;
			list.add(r);
		}
	}

	private List<String> curve() {
		List<String> shown = new ArrayList<>();
		// The view keeps its readings as a list of lists; they are flattened into "date=num"
		// strings in order.
		List<List<HistoryTempBean>> lists = ReflectionHelpers.getField(host.view(R.id.history_temp_linegraph_view), "mAllTempInfoLists");
		for (List<HistoryTempBean> list : lists) {
			for (HistoryTempBean b : list) {
				shown.add(b.getDate() + "=" + b.getNum());
			}
		}
		return shown;
	}

	/** A finger down at x and up dx further: a tap when dx is 0, else a swipe. */
	private void touch(View v, float x, float dx) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Down and up are 200 ms apart at a fixed y of 10.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, 10, 0));
		host.advance(300);
	}

	private void swipe(float dx) throws Exception {
		// Starts at x 500 on the curve's scroll view; a positive dx moves the finger right.
		touch(host.view(R.id.history_temp_scrollview), 500, dx);
	}

	/** Two fingers on the curve, 100 px apart, the second one lifted from (100 + dx) px apart: dx < 0 pinches in. */
	private void pinch(float dx) throws Exception {
		View v = host.view(R.id.history_temp_scrollview);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The second finger goes down at x 200 and lifts at 200 + dx, while the first stays at
		// 100. For example, pinch(-60) brings the spread from 100 px to 40 px.
		v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN, 200));
		v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP, 200 + dx));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 10, 0));
		host.advance(300);
	}

	private static MotionEvent twoFingers(long t, int action, float x1) {
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		ids[1].id = 1;
		at[0].x = 100;
		at[1].x = x1;
		at[0].y = at[1].y = 10;
		// Puts pointer index 1 into the action, so POINTER_DOWN and POINTER_UP refer to the second
		// finger of the two.
		return MotionEvent.obtain(t, t + 100, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** "yyyy-MM-dd" of the given day of this month plus months. */
	static String monthDay(int months, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		// Goes to day 1 before adding months, so a day such as the 31st cannot push the month on.
		// For example, on 31 March monthDay(-1, 10) goes 1 March, then 1 February, then 10
		// February.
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

	/** Waits until actual gives expected (the server answers on its own threads), then checks it. */
	private <T> void expect(T expected, Supplier<T> actual) throws Exception {
		try {
			host.waitFor(String.valueOf(expected), () -> {
				try {
					// actual may itself fail while the screen is still loading, for example when
					// page() finds no page; that counts as not yet.
					return expected.equals(actual.get());
				} catch (AssertionError notYet) {
					return false;
				}
			});
		} catch (AssertionError timedOut) {
			// On timeout the value is checked once more with assertEquals, so the failure message
			// shows expected and actual.
			assertEquals(expected, actual.get());
		}
	}

	private Object feverDays() {
		// mFeverDateList stays null until the month's answer has arrived.
		return ReflectionHelpers.getField(host.current(CalendarActivity.class), "mFeverDateList");
	}

	private void openCalendar() throws Exception {
		host.click(R.id.selcet_date_history);
		host.waitFor("the month's fever days", () -> feverDays() != null);
	}

	/** Shows the month before or after and waits for its fever days. */
	private void month(int button) throws Exception {
		Object shown = feverDays();
		host.click(button);
		// Compared by identity: a new list object means the new month's answer has been applied.
		host.waitFor("the month's fever days", () -> feverDays() != shown);
	}

	private DateWidgetDayCell cell(String day) {
		List<View> cells = new ArrayList<>();
		collect(host.current().getWindow().getDecorView(), cells);
		for (View v : cells) {
			// Finds the cell by its formatted date and throws if no cell in the window has it.
			if (new SimpleDateFormat("yyyy-MM-dd").format(((DateWidgetDayCell) v).getDate().getTime()).equals(day)) {
				return (DateWidgetDayCell) v;
			}
		}
		throw new AssertionError("no cell for " + day);
	}

	/**
	 * Walks the whole view tree depth-first and collects every day cell.
	 */
	private static void collect(View v, List<View> cells) {
		if (v instanceof DateWidgetDayCell) {
			cells.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), cells);
			}
		}
	}

	@Test
	public void oneDayCurve() throws Exception {
		// Two readings today and one yesterday, so the day shown first has only today's two.
		store(day(0), "00:10", 36.8f, 37.9f);
		store(day(-1), "08:00", 36.5f);
		openHistory();
		assertEquals(day(0).replace('-', '/'), host.text(R.id.history_start_date_tv));
		expect(List.of(day(0) + " 00:10:00=36.8", day(0) + " 00:11:00=37.9"), this::curve);
		host.screenshot("history-day");

		HistoryLineGraphView graph = (HistoryLineGraphView) host.view(R.id.history_temp_linegraph_view);
		// A tap on the 00:10 reading picks it, a later tap beside the readings picks none.
		float x = 10 * graph.getWidth() / 1440f - host.view(R.id.history_temp_scrollview).getScrollX();
		// The curve spans 1440 minutes across its width, so minute 10 lies at 10 / 1440 of the
		// width, less the current scroll.
		touch(host.view(R.id.history_temp_scrollview), x, 0);
		assertEquals(day(0) + " 00:10:00", ReflectionHelpers.<HistoryTempBean>getField(graph, "mClickHistoryBean").getDate());
		// 100 px to the right of the 00:10 point, the tap selects no reading.
		touch(host.view(R.id.history_temp_scrollview), x + 100, 0);
		assertNull(ReflectionHelpers.getField(graph, "mClickHistoryBean"));
		int screen = host.current().getResources().getDisplayMetrics().widthPixels;
		// The curve starts 12 screens wide; pinching in makes it 1 screen and pinching out makes
		// it 2. The buttons give the same widths: two_hour 12, twelve_hour 2, hours 1.
		assertEquals(12 * screen, graph.getWidth());
		pinch(-60);
		assertEquals(screen, graph.getWidth());
		pinch(60);
		assertEquals(2 * screen, graph.getWidth());
		host.click(R.id.two_hour_btn);
		assertEquals(12 * screen, graph.getWidth());
		host.click(R.id.twelve_hour_btn);
		assertEquals(2 * screen, graph.getWidth());
		host.click(R.id.hours_btn);
		assertEquals(screen, graph.getWidth());

		// A swipe to the right goes back one day, and one to the left goes forward.
		swipe(200);
		assertEquals(day(-1).replace('-', '/'), host.text(R.id.history_start_date_tv));
		expect(List.of(day(-1) + " 08:00:00=36.5"), this::curve);
		swipe(-200);
		assertEquals(day(0).replace('-', '/'), host.text(R.id.history_start_date_tv));
		expect(List.of(day(0) + " 00:10:00=36.8", day(0) + " 00:11:00=37.9"), this::curve);
		// Going past today is refused with select_later_day, and the date stays on today.
		swipe(-200);
		assertEquals(day(0).replace('-', '/'), host.text(R.id.history_start_date_tv));
		assertEquals(host.current().getString(R.string.select_later_day), ShadowToast.getTextOfLatestToast());
		// A bare HScrollView takes a swipe without any scroll-stop listener set.
		touch(new HScrollView(host.current(), null), 500, 200); // no scroll-stop listener set
	}

	@Test
	public void feverCalendar() throws Exception {
		// Both days are in last month: the 10th has readings over 38, while the 12th stays below
		// 37.
		String fever = monthDay(-1, 10), picked = monthDay(-1, 12);
		store(fever, "09:00", 37.2f, 38.1f, 37.0f);
		store(picked, "20:00", 36.6f, 36.9f);
		openHistory();
		openCalendar();
		// Tapping tomorrow is refused, and the calendar stays open.
		touch(cell(day(1)), 10, 0);
		host.current(CalendarActivity.class);
		assertEquals(host.current().getString(R.string.select_later_day), ShadowToast.getTextOfLatestToast());

		month(R.id.calendar_before_btn);
		assertEquals(fever.substring(0, 7), host.text(R.id.calendar_title_tv));
		// The fever day is drawn with background state 1, and a day with only normal readings
		// keeps 0.
		assertEquals(1, cell(fever).getBgState());
		assertEquals(0, cell(picked).getBgState());
		host.screenshot("history-calendar");
		// Tapping a day closes the calendar and shows that day's curve.
		touch(cell(picked), 10, 0);
		host.current(HistoryTempRecordsActivity.class);
		assertEquals(picked.replace('-', '/'), host.text(R.id.history_start_date_tv));
		expect(List.of(picked + " 20:00:00=36.6", picked + " 20:01:00=36.9"), this::curve);

		// A caller may preselect a day.
		String first = monthDay(0, day(0).endsWith("-01") ? 2 : 1);
		// Preselects day 1, or day 2 when today is the 1st, so the selected cell differs from
		// today and can only come from the extra.
		host.launch(new Intent(host.current(), CalendarActivity.class).putExtra(CalendarActivity.M_CALENDAR_SELECT_CODE, first), host.current(), 10);
		host.waitFor("the month's fever days", () -> feverDays() != null);
		assertTrue(ReflectionHelpers.<Boolean>getField(cell(first), "bSelected"));
	}

	/** The month shown is asked for as a whole, its first and last days included, across the turn of the year. */
	@Test
	public void calendarMonthEdges() throws Exception {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		store((year - 1) + "-12-31", "23:50", 38.0f);
		store(year + "-01-01", "00:05", 38.2f);
		openHistory();
		openCalendar();
		// MONTH is zero-based, so this clicks back MONTH + 1 times. In March (2) that is three
		// clicks, ending on last December.
		for (int i = Calendar.getInstance().get(Calendar.MONTH); i >= 0; i--) {
			month(R.id.calendar_before_btn);
		}
		assertEquals((year - 1) + "-12", host.text(R.id.calendar_title_tv));
		assertEquals(1, cell((year - 1) + "-12-31").getBgState());
		// 1 January shows in the December grid but lies outside the month asked for, so it is not
		// marked there. It is marked once January is shown.
		assertEquals(0, cell(year + "-01-01").getBgState());
		month(R.id.calendar_after_btn);
		assertEquals(year + "-01", host.text(R.id.calendar_title_tv));
		assertEquals(1, cell(year + "-01-01").getBgState());
	}

	/** The page of the statistics pager with the given index (1 is the one shown). */
	private View page(int index) {
		ViewGroup pager = (ViewGroup) host.view(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages are matched by their tv_index text, not by child position within the pager.
			if (((TextView) page.findViewById(R.id.tv_index)).getText().toString().equals(String.valueOf(index))) {
				return page;
			}
		}
		throw new AssertionError("no page " + index);
	}

	/** The chart's values, one a day of the week shown. */
	private List<Double> chart(int id) {
		List<Double> values = new ArrayList<>();
		for (StickEntity e : ReflectionHelpers.<List<StickEntity>>getField(page(1).findViewById(id), "stickData")) {
			// Rounded to two decimals, so 101.4799… becomes 101.48.
			values.add(Math.round(e.getHigh() * 100) / 100.0);
		}
		return values;
	}

	private String pageText(int id) {
		return ((TextView) page(1).findViewById(id)).getText().toString();
	}

	/** "yyyy/MM/dd--yyyy/MM/dd" of the week from today plus from to today plus to. */
	private static String week(int from, int to) {
		// week(-6, 0) gives the seven days ending today.
		return day(from).replace('-', '/') + "--" + day(to).replace('-', '/');
	}

	/** Drags the pager by a page: 1 to the previous week, -1 to the next. */
	private void swipeWeek(int direction) throws Exception {
		ViewPager pager = (ViewPager) host.view(R.id.pager);
		pager.beginFakeDrag();
		for (int i = 0; i < 10; i++) {
			// Ten steps of a twelfth of the width each drag 10/12 of a page, past halfway, so the
			// pager settles on the next page.
			pager.fakeDragBy(direction * pager.getWidth() / 12f);
			host.advance(20);
		}
		pager.endFakeDrag();
		// Gives the pager time to settle and the new week time to load.
		host.advance(1000);
	}

	private void openStatistics() throws Exception {
		host.click(R.id.tv_history_statistics);
		host.advance(500);
		host.current(HistoryTempStatisticsActivity.class);
	}

	@Test
	public void weeklyStatistics() throws Exception {
		// Yesterday has 37.0 and 38.6 from 10:00 and 37.1 at 12:31; three days ago is a normal
		// day; nine days ago falls in the week before.
		store(day(-1), "10:00", 37.0f, 38.6f);
		store(day(-1), "12:31", 37.1f);
		store(day(-3), "09:00", 36.5f, 36.8f);
		store(day(-9), "09:00", 36.5f, 37.2f);
		openStatistics();
		// The 2.5 hours equal the 150 minutes from the 38.6 reading at 10:01 to the one at 12:31.
		expect("Highest temperature 38.6℃\nFever 1 times, 2.5 hours in all", () -> pageText(R.id.tv_analysis_report));
		assertEquals(week(-6, 0), pageText(R.id.tv_statis_time_shift));
		assertEquals(week(-13, -7), ((TextView) page(0).findViewById(R.id.tv_statis_time_shift)).getText().toString());
		// Index 0 is six days ago and index 6 is today, so yesterday is index 5 and three days ago
		// is index 3.
		assertEquals(List.of(0.0, 0.0, 0.0, 36.8, 0.0, 38.6, 0.0), chart(R.id.stickchart_high_temp));
		assertEquals(List.of(0.0, 0.0, 0.0, 0.0, 0.0, 2.5, 0.0), chart(R.id.stickchart_fever_duration));
		assertEquals(List.of(0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0), chart(R.id.stickchart_fever_times));
		host.screenshot("history-statistics");

		swipeWeek(1);
		expect(week(-13, -7), () -> pageText(R.id.tv_statis_time_shift));
		// In the week from -13 to -7, the reading nine days ago is at index 4.
		assertEquals(List.of(0.0, 0.0, 0.0, 0.0, 37.2, 0.0, 0.0), chart(R.id.stickchart_high_temp));
		assertEquals(List.of(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0), chart(R.id.stickchart_fever_times));
		assertEquals("Highest temperature 37.2℃\nNo fever this week", pageText(R.id.tv_analysis_report));
		swipeWeek(-1);
		expect(week(-6, 0), () -> pageText(R.id.tv_statis_time_shift));
		assertEquals(List.of(0.0, 0.0, 0.0, 36.8, 0.0, 38.6, 0.0), chart(R.id.stickchart_high_temp));
		// There is no week after the current one, so this swipe leaves the page as it was.
		swipeWeek(-1);
		assertEquals(week(-6, 0), pageText(R.id.tv_statis_time_shift));
		synchronized (host.server) { // two swipes back before the server answers: both ask for the same week
			swipeWeek(1);
			swipeWeek(1);
		}
		// Both swipes end on the previous week's page with its data.
		expect(week(-13, -7), () -> pageText(R.id.tv_statis_time_shift));
		assertEquals(List.of(0.0, 0.0, 0.0, 0.0, 37.2, 0.0, 0.0), chart(R.id.stickchart_high_temp));
	}

	@Test
	public void statisticsInFahrenheit() throws Exception {
		// Unit 1 switches the statistics to Fahrenheit.
		SpUtil.saveIntSP(host.current(), SpUtil.KZY_SHARE_TEMP_UNIT, 1);
		store(day(-1), "10:00", 37.0f, 38.6f, 37.0f);
		openStatistics();
		// 38.6 × 1.8 + 32 = 101.48; empty days hold 0 ℃, which shows as 32.0. The text gives the
		// one-minute fever as 0.0 hours, while the chart keeps 0.01.
		expect("Highest temperature 101.48℉\nFever 1 times, 0.0 hours in all", () -> pageText(R.id.tv_analysis_report));
		assertEquals(List.of(32.0, 32.0, 32.0, 32.0, 32.0, 101.48, 32.0), chart(R.id.stickchart_high_temp));
		assertEquals(0.01, chart(R.id.stickchart_fever_duration).get(5), 0);

		History.Day d = new History.Day(); // a report naming two temperatures
		d.index = "2-6";
		d.date = day(-8);
		d.highTemperature = 38.6f;
		d.feverConclusion = "Highest temperature 38.6℃;Day 4 38℃";
		// From here the statistics route answers only with this day.
		host.server.route("/Temperature/getStatistics", request -> List.of(d));
		swipeWeek(1);
		// Each part of the conclusion before and after ";" is converted on its own and shown on
		// its own line. 38 ℃ gives 38 × 1.8 + 32 = 100.40 ℉.
		expect("Highest temperature 101.48℉\nDay 4 100.40℉", () -> pageText(R.id.tv_analysis_report));
	}
}
