/*
 * Robolectric tests for the care tab, together with the helpers that CareRulesTest imports
 * statically, so changing a helper's signature affects both classes. The helpers seed host.server
 * with measures and temperature readings for a baby of ACCOUNT, then open the tab and act on its
 * expandable list. That list groups records under day headers, newest first, and is changed by
 * pull-down and pull-up drags, the add screens and a long press. Native graphics mode is used so
 * that bitmaps can be compressed and screenshots drawn.
 */
package com.valredor.thermometer.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import kankan.wheel.widget.WheelView;
import standin.Readings;

/** Jobs 28–30: the care records of the current baby, seen, added and deleted as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CareRecordsTest {

	/**
	 * baby() looks this account up by name, so every test that uses baby() must log in with it.
	 */
	static final String ACCOUNT = "care@example.com";

	/** "yyyy-MM-dd HH:mm:ss" of daysAgo days before today at hh:mm. */
	static String day(int daysAgo, int hh, int mm) {
		// Moves today back by daysAgo days and sets the clock fields. For example, day(1, 20, 1)
		// gives yesterday's date with "20:01:00". Milliseconds are left as they are because the
		// format does not show them.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, hh);
		c.set(Calendar.MINUTE, mm);
		c.set(Calendar.SECOND, 0);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
	}

	static String baby(AppHost host, int index) {
		// index is the position in the account's children list on the server, and the child id
		// returned is the key for that baby's measures and readings.
		return host.server.children.of(host.server.accounts.find(ACCOUNT).mid).get(index).id;
	}

	static void reading(AppHost host, String mcid, float num, String date) {
		Readings.Reading r = new Readings.Reading();
		r.num = num;
		r.date = date;
		// Readings are kept per child id, so this reading only counts for the baby with this mcid.
		host.server.readings.readings(mcid).add(r);
	}

	/** Opens the care tab and waits for its first load. */
	static ExpandableListView openCare(AppHost host) throws Exception {
		host.click(R.id.main_tab_care);
		ExpandableListView list = ((PullToRefreshExpandableListView) host.view(R.id.care_baby_expandlistview)).getRefreshableView();
		// The first load counts as finished once the add-notify view is GONE.
		host.waitFor("the care list", () -> host.view(R.id.measure_add_notify).getVisibility() == View.GONE);
		return list;
	}

	/**
	 * Sums the children of every group, which gives the number of records loaded, whatever the
	 * number of days.
	 */
	static int records(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		int n = 0;
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			n += adapter.getChildrenCount(g);
		}
		return n;
	}

	/** The row of group g's child c, after expanding g and laying the list out. */
	static View row(AppHost host, ExpandableListView list, int g, int c) throws Exception {
		list.expandGroup(g);
		// The flat position counts group headers and expanded children. For example, child 0 of an
		// expanded group 0 sits at flat position 1, after the header at 0.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		list.setSelection(flat);
		// Advancing 100 ms lets the list lay out after setSelection, so the row's view exists
		// before it is looked up.
		host.advance(100);
		// getChildAt counts only the visible rows, so the first visible position is subtracted.
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	/** A finger put down, moved by dy in steps and lifted, slowly enough not to fling. */
	static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			// Four moves, each one quarter of dy and 1000 ms apart. With dy 400 the finger passes
			// 100, 200, 300 and 400 over four seconds, which is a velocity far too low to fling.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** A long press on the row and "delete" in the dialog it opens. */
	static void delete(AppHost host, ExpandableListView list, View row) throws Exception {
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Holding the press for 800 ms before the finger lifts passes Android's default 500 ms
		// long-press timeout, so the list sees a long press rather than a tap.
		host.advance(800);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 10, y, 0));
		host.dialog().findViewById(R.id.delete_child_delete_tv).performClick();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void seeRecordsByDayPullDownAndUp() throws Exception {
		AppHost host = AppHost.startLoggedIn(ACCOUNT, "Mia");
		String mcid = baby(host, 0);
		// Each of the last six days gets two measures, at 8:00 and at 20:00, which makes 12
		// records spread over six days.
		for (int d = 1; d <= 6; d++) {
			host.server.measures.add(mcid, 1, day(d, 8, 0), "");
			host.server.measures.add(mcid, 5, day(d, 20, 0), "cool cloth");
		}
		reading(host, mcid, 38.6f, day(1, 20, 1));
		reading(host, mcid, 37.8f, day(1, 20, 29));
		ExpandableListView list = openCare(host);
		// The first page holds 10 records, so only days 1 to 5 are loaded.
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		assertEquals(10, records(list));
		// Group 0 is the newest day, labelled "yyyy-MM-dd", which is the first ten characters of
		// day().
		assertEquals(day(1, 0, 0).substring(0, 10), list.getExpandableListAdapter().getGroup(0));
		View newest = row(host, list, 0, 0);
		assertEquals("Physical cooling", text(newest, R.id.care_measure));
		// The end time is the start time plus 30 minutes.
		assertEquals("20:00", text(newest, R.id.start_measrue_time));
		assertEquals("20:30", text(newest, R.id.end_measure_time));
		// The reading one minute after the start is shown as the starting temperature. The one at
		// 20:29 is shown as the half-hour temperature, and the window is complete, so progress is
		// 100.
		assertEquals("38.6℃", text(newest, R.id.care_create_temperature));
		assertEquals("37.8℃", text(newest, R.id.care_halfhour_temperature));
		assertEquals(100, ((ProgressBar) newest.findViewById(R.id.pb_progress)).getProgress());
		host.screenshot("care-records");

		host.server.measures.add(mcid, 4, day(0, 0, 5), "");
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) host.view(R.id.care_baby_expandlistview);
		// The pull-down only refreshes when the list is scrolled to its top.
		list.setSelection(0);
		host.advance(100);
		drag(pull, 400);
		host.waitFor("the refreshed list", () -> day(0, 0, 0).substring(0, 10).equals(list.getExpandableListAdapter().getGroup(0)));
		// The refresh reloads only the first page, so the total stays at 10 even though today's
		// measure makes 13 on the server.
		assertEquals(10, records(list));

		// The pull view's child at index 0 going GONE is taken as the end of the refresh, which
		// has to happen before the next pull is accepted.
		host.waitFor("the end of the refresh", () -> pull.getChildAt(0).getVisibility() == View.GONE);
		list.setSelection(list.getCount() - 1);
		host.advance(100);
		drag(pull, -400);
		// The pull-up from the last row loads the next page: all 13 records, over today plus six
		// earlier days.
		host.waitFor("the next page", () -> records(list) == 13);
		assertEquals(7, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void addMeasureWithTypeTimeAndNote() throws Exception {
		AppHost host = AppHost.startLoggedIn(ACCOUNT, "Mia");
		host.server.measures.add(baby(host, 0), 1, day(1, 8, 0), "");
		ExpandableListView list = openCare(host);
		host.click(R.id.activity_title_right_tv);
		host.current(AddCareMesureActivity.class);
		host.click(R.id.add_measure);
		ListView types = ((AlertDialog) host.dialog()).getListView();
		// Item 2 of the type dialog is "Fever medicine".
		types.performItemClick(types.getChildAt(2), 2, 2);
		host.idle();
		assertEquals("Fever medicine", host.text(R.id.add_care_measure));

		host.click(R.id.add_care_measure_time);
		host.current(AddMeasureTimeActivity.class);
		WheelView minutes = (WheelView) host.view(R.id.add_cooling_measure_mins_wheelview);
		// The expected minute wraps within the hour: a wheel at 59 gives 1.
		int picked = (minutes.getCurrentItem() + 2) % 60;
		// Dragging up by two fifths of the wheel's height is expected to turn it by two items,
		// which picked assumes.
		drag(minutes, -2 * minutes.getHeight() / 5);
		host.screenshot("care-add-time");
		host.click(R.id.ok_btn);
		host.current(AddCareMesureActivity.class);
		// In "yyyy-MM-dd HH:mm", index 13 is the colon, so substring(13) is ":mm".
		assertEquals(String.format(Locale.US, ":%02d", picked), host.text(R.id.add_time).substring(13));
		host.type(R.id.add_care_measure_content, "half a tablet");
		host.screenshot("care-add");
		host.click(R.id.activity_title_right_tv);
		host.waitFor("the list again", () -> host.current() instanceof MainActivity && records(list) == 2);

		View top = row(host, list, 0, 0);
		assertEquals("Fever medicine", text(top, R.id.care_measure));
		assertEquals("half a tablet", text(top, R.id.care_record));
		// The start time reads "HH:mm", so substring(2) is ":mm".
		assertEquals(String.format(Locale.US, ":%02d", picked), text(top, R.id.start_measrue_time).substring(2));
	}

	@Test
	public void deleteMeasureByLongPress() throws Exception {
		AppHost host = AppHost.startLoggedIn(ACCOUNT, "Mia");
		String mcid = baby(host, 0);
		host.server.measures.add(mcid, 1, day(1, 8, 0), "keep");
		// Both measures fall on the same day, and the one at 9:00 is newer, so it is row 0 of
		// group 0.
		host.server.measures.add(mcid, 2, day(1, 9, 0), "delete me");
		ExpandableListView list = openCare(host);
		View row = row(host, list, 0, 0);
		assertEquals("delete me", text(row, R.id.care_record));
		delete(host, list, row);
		host.waitFor("the record gone", () -> records(list) == 1);
		assertEquals("keep", text(row(host, list, 0, 0), R.id.care_record));
		// The deletion must reach the server too, not just the list.
		assertEquals(1, host.server.measures.list.size());
	}

	@Test
	public void aRowReusedForAMeasureWithoutPhotoShowsNoPhoto() throws Exception {
		AppHost host = AppHost.startLoggedIn(ACCOUNT, "Mia");
		// An 8x8 red PNG is served as the photo of the measure at 9:00, which is row 0. The
		// measure at 8:00, which has no photo, is row 1.
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		host.server.measures.add(baby(host, 0), 1, day(1, 9, 0), "photo").photo = host.server.putFile("measure.png", png.toByteArray());
		host.server.measures.add(baby(host, 0), 2, day(1, 8, 0), "no photo");
		ExpandableListView list = openCare(host);
		View row = row(host, list, 0, 0);
		ImageView image = (ImageView) row.findViewById(R.id.measure_imageview);
		// The photo loads asynchronously, so the test waits for a drawable before reusing the row.
		host.waitFor("the photo", () -> image.getDrawable() != null);
		// as the list does when it reuses the row for the next measure
		list.getExpandableListAdapter().getChildView(0, 1, true, row, list);
		assertEquals("no photo", text(row, R.id.care_record));
		// Reusing a row must clear the previous measure's photo, not just replace its text.
		assertNull(image.getDrawable());
	}
}
