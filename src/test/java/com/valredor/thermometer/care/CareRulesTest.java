/*
 * More Robolectric tests of the care tab that reuse CareRecordsTest's static helpers on the same
 * account. They cover where paging stops, whether a deletion stays gone after reloading, deleting
 * a record of a bound account's baby, a measure saved with no note, effect progress, and switching
 * babies. The noted helper finds a row by its note rather than by its position, because the order
 * of rows depends on the current time.
 */
package com.valredor.thermometer.care;

import static com.valredor.thermometer.care.CareRecordsTest.ACCOUNT;
import static com.valredor.thermometer.care.CareRecordsTest.baby;
import static com.valredor.thermometer.care.CareRecordsTest.day;
import static com.valredor.thermometer.care.CareRecordsTest.delete;
import static com.valredor.thermometer.care.CareRecordsTest.drag;
import static com.valredor.thermometer.care.CareRecordsTest.openCare;
import static com.valredor.thermometer.care.CareRecordsTest.reading;
import static com.valredor.thermometer.care.CareRecordsTest.records;
import static com.valredor.thermometer.care.CareRecordsTest.row;
import static com.valredor.thermometer.care.CareRecordsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.BabyListActivity;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.bean.MeasureBean;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.Constants;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Accounts;

/** The rules the care jobs rest on: the paging end, a measure without a note, the effect progress, the baby switch. */
@RunWith(RobolectricTestRunner.class)
public class CareRulesTest {

	private static String minutesFromNow(int minutes) {
		// The long literal keeps the multiplication in long arithmetic, so a large minute count
		// cannot overflow an int.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis() + minutes * 60000L);
	}

	/** The row of the record with the note. */
	private static View noted(AppHost host, ExpandableListView list, String note) throws Exception {
		// Searches every group and child for a MeasureBean whose content equals the note, and
		// fails with an AssertionError when none matches.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				if (note.equals(((MeasureBean) list.getExpandableListAdapter().getChild(g, c)).getContent())) {
					return row(host, list, g, c);
				}
			}
		}
		throw new AssertionError("no record " + note);
	}

	@Test
	public void pagingEndsAndKeepsADayInOneGroup() throws Exception {
		AppHost host = AppHost.startLoggedIn(ACCOUNT, "Mia");
		for (int i = 0; i < 11; i++) {
			// i/6 and i%6 put records 0 to 5 on day 1 at 20:00 down to 15:00, and records 6 to 10
			// on day 2 at 20:00 down to 16:00. That makes 11 records over two days.
			host.server.measures.add(baby(host, 0), 1, day(1 + i / 6, 20 - i % 6, 0), "");
		}
		ExpandableListView list = openCare(host);
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) host.view(R.id.care_baby_expandlistview);
		// The first 10 records are six from day 1 and four from day 2, so two groups are shown.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// The first pull-up loads the eleventh record. The second finds nothing more, and the
		// count must stay at 11.
		for (int i = 0; i < 2; i++) {
			list.setSelection(list.getCount() - 1);
			host.advance(100);
			drag(pull, -400);
			host.waitFor("the last page", () -> records(list) == 11);
			// For a pull-up, the refresh counts as ended when the pull view's child at index 2 is
			// GONE.
			host.waitFor("the end of the refresh", () -> pull.getChildAt(2).getVisibility() == View.GONE);
		}
		assertEquals(11, records(list));
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// Day 2's fifth record, loaded on the later page, joins the existing group rather than
		// starting a new one.
		assertEquals(5, list.getExpandableListAdapter().getChildrenCount(1));
	}

	@Test
	public void deletedLastRecordOfADayStaysGone() throws Exception {
		AppHost host = AppHost.startLoggedIn(ACCOUNT, "Mia");
		host.server.measures.add(baby(host, 0), 1, day(2, 8, 0), "keep");
		// Each day has one record, so deleting yesterday's record removes its whole group.
		host.server.measures.add(baby(host, 0), 2, day(1, 8, 0), "delete me");
		ExpandableListView list = openCare(host);
		delete(host, list, row(host, list, 0, 0));
		host.waitFor("the record gone", () -> records(list) == 1);
		list.setSelection(list.getCount() - 1);
		host.advance(100);
		// The parent of the refreshable list is the pull view, and the pull-up from the bottom
		// reloads, where the deleted record must not come back.
		drag((View) list.getParent(), -400);
		host.waitFor("the end of the refresh", () -> ((ViewGroup) list.getParent()).getChildAt(2).getVisibility() == View.GONE);
		assertEquals(1, records(list));
	}

	@Test
	public void deletingARecordOfTheWatchedBoundBabyDeletesIt() throws Exception {
		AppHost host = AppHost.startLoggedIn(ACCOUNT, "Mia");
		Accounts.Account dad = host.server.accounts.create("dad@example.com", Constants.encodeMD5("123456"), "2");
		String lily = host.server.children.add(dad.mid, "Lily").id;
		// The binding puts dad's Lily into my baby list, where she appears as the second baby.
		host.server.associations.bind(host.server.accounts.find(ACCOUNT), dad, "Dad");
		host.server.measures.add(lily, 1, day(1, 8, 0), "keep");
		host.server.measures.add(lily, 2, day(1, 9, 0), "delete me");
		host.click(R.id.main_baby_info_layout);
		ListView babies = (ListView) host.current(BabyListActivity.class).findViewById(R.id.baby_listview);
		host.waitFor("Mia and Lily", () -> babies.getCount() == 2);
		// Choosing Lily makes her the watched baby, so the care tab loads her measures.
		babies.performItemClick(babies.getChildAt(1), 1, 1);
		host.idle();
		ExpandableListView list = openCare(host);
		delete(host, list, row(host, list, 0, 0));
		// The wait needs both the list and the server to be down to one record.
		host.waitFor("the record gone", () -> records(list) == 1 && host.server.measures.list.size() == 1);
		assertEquals("keep", host.server.measures.list.get(0).content);
	}

	@Test
	public void measureWithoutNoteHidesTheNoteRow() throws Exception {
		AppHost host = AppHost.startLoggedIn(ACCOUNT, "Mia");
		host.click(R.id.main_tab_care);
		ExpandableListView list = ((PullToRefreshExpandableListView) host.view(R.id.care_baby_expandlistview)).getRefreshableView();
		// The first click opens the add screen, and the second saves its defaults: "Fever patch"
		// with an empty note.
		host.click(R.id.activity_title_right_tv);
		host.click(R.id.activity_title_right_tv);
		host.waitFor("the new record", () -> host.current() instanceof MainActivity && records(list) == 1);
		View row = row(host, list, 0, 0);
		assertEquals("Fever patch", text(row, R.id.care_measure));
		// With an empty note, the note row is hidden rather than shown blank.
		assertEquals(View.GONE, row.findViewById(R.id.care_record).getVisibility());
		assertEquals("", host.server.measures.list.get(0).content);
	}

	@Test
	public void effectProgressFollowsTheWindow() throws Exception {
		AppHost host = AppHost.startLoggedIn(ACCOUNT, "Mia");
		String mcid = baby(host, 0);
		// The three measures start an hour from now, fifteen minutes ago, and yesterday at 10:00.
		// The two readings around yesterday's measure fall at 9:58 and 10:31.
		host.server.measures.add(mcid, 3, minutesFromNow(60), "later");
		host.server.measures.add(mcid, 3, minutesFromNow(-15), "running");
		host.server.measures.add(mcid, 3, day(1, 10, 0), "in vain");
		reading(host, mcid, 38.1f, day(1, 9, 58));
		reading(host, mcid, 38.9f, day(1, 10, 31));
		ExpandableListView list = openCare(host);
		// A measure that has not started yet shows no progress.
		assertEquals(0, ((ProgressBar) noted(host, list, "later").findViewById(R.id.pb_progress)).getProgress());
		View running = noted(host, list, "running");
		int progress = ((ProgressBar) running.findViewById(R.id.pb_progress)).getProgress();
		// Fifteen of the thirty minutes have passed, which is about 50. The range allows for the
		// time the test takes and for rounding.
		assertTrue("progress " + progress, progress >= 48 && progress <= 51);
		// Before the half hour is reached there is no later temperature, so a placeholder is
		// shown.
		assertEquals("-.-℃", text(running, R.id.care_halfhour_temperature));
		View vain = noted(host, list, "in vain");
		assertEquals(100, ((ProgressBar) vain.findViewById(R.id.pb_progress)).getProgress());
		// The reading at 10:31, just after the half-hour mark, is shown as the half-hour
		// temperature.
		assertEquals("38.9℃", text(vain, R.id.care_halfhour_temperature));
	}

	@Test
	public void switchingBabyReloadsTheList() throws Exception {
		AppHost host = AppHost.startLoggedIn(ACCOUNT, "Mia", "Leo");
		host.server.measures.add(baby(host, 0), 1, day(1, 8, 0), "for Mia");
		host.server.measures.add(baby(host, 1), 2, day(2, 8, 0), "for Leo");
		host.server.measures.add(baby(host, 1), 2, day(2, 9, 0), "for Leo");
		ExpandableListView list = openCare(host);
		// Only Mia's single record is shown while she is the current baby.
		assertEquals(1, records(list));
		// The baby info layout is on the temperature tab, so the test goes back there to switch
		// babies.
		host.click(R.id.main_tab_temperature);
		host.click(R.id.main_baby_info_layout);
		ListView babies = (ListView) host.current(BabyListActivity.class).findViewById(R.id.baby_listview);
		host.waitFor("the babies", () -> babies.getCount() == 2);
		babies.performItemClick(babies.getChildAt(1), 1, 1);
		host.idle();
		host.click(R.id.main_tab_care);
		// Coming back to the care tab must reload the list for Leo, who has two records.
		host.waitFor("Leo's records", () -> records(list) == 2);
		assertEquals("for Leo", text(row(host, list, 0, 0), R.id.care_record));
	}
}
