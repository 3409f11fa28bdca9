/*
 * Drives the binding of family accounts and the watching of a bound account's baby under
 * Robolectric, with native graphics so that screenshots render. Static helpers, also used by
 * FamilyRulesTest, create a second account with babies on the test server, add readings dated
 * relative to now, open the associated-accounts list and read text from its rows. Tests put
 * accounts, codes, bindings and readings on the server directly, then act through the UI and check
 * both the screen and the server. HTTP answers are awaited with waitFor or host.advance before
 * rows are read.
 */
package com.valredor.thermometer.family;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.BabyListActivity;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.bean.HistoryTempBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.usercenter.AddAssociatedAccountActivity;
import com.valredor.thermometer.usercenter.AssociatedAccountActivity;
import com.valredor.thermometer.usercenter.AuthorizationCodeActivity;
import com.valredor.thermometer.util.Constants;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Accounts;
import standin.BackendServer;
import standin.Children;
import standin.Readings;

/** Issue 9: authorization code, binding and unbinding accounts, watching a bound account's baby. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyJobsTest {

	/** A second account made on the server, with its babies. */
	static Accounts.Account other(AppHost host, String account, String... babies) {
		// Every account made here has the MD5 of "123456" as its password.
		Accounts.Account a = host.server.accounts.create(account, Constants.encodeMD5("123456"), "2");
		for (String baby : babies) {
			// Babies are attached to the new account's mid in the order given, so
			// children.of(mid).get(0) is the first name passed.
			host.server.children.add(a.mid, baby);
		}
		return a;
	}

	/** Keeps a reading of the child as the app uploads it, taken secondsAgo before now. */
	static void reading(AppHost host, Children.Child child, float num, long secondsAgo) {
		Readings.Reading r = new Readings.Reading();
		r.num = num;
		// Locale.US keeps the digits ASCII. For example, secondsAgo 70 gives a time 70 s before
		// the current clock.
		r.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - secondsAgo * 1000));
		host.server.readings.readings(child.childId).add(r);
	}

	/** Opens Me → associated accounts and waits until the server's list has been shown. */
	static ExpandableListView openAssociated(AppHost host) throws Exception {
		host.click(R.id.main_tab_me);
		host.click(R.id.fragment_usecenter_account_button);
		host.current(AssociatedAccountActivity.class);
		// Gives the list's server answer 100 ms to be shown before the view is returned.
		host.advance(100);
		return ((PullToRefreshExpandableListView) host.view(R.id.usercenter_associated_account)).getRefreshableView();
	}

	/** The text of a view in the list's row at flat position. */
	static String rowText(AppHost host, ExpandableListView list, int position, int id) throws Exception {
		host.advance(100);
		// getChildAt counts only visible children, so the first visible position is subtracted.
		// For example, flat position 4 with position 2 first on screen is child 2.
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	@Test
	public void showAndRefreshMyAuthorizationCode() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Tom");
		Accounts.Account mum = host.server.accounts.find("mum@example.com");
		host.click(R.id.main_tab_me);
		host.click(R.id.authorization_code_btn);
		host.current(AuthorizationCodeActivity.class);
		// Waits until the server has issued a code and the screen shows that same code.
		host.waitFor("my code", () -> mum.autorizationCode != null && host.text(R.id.authorization_code_value).equals(mum.autorizationCode));
		String first = mum.autorizationCode;
		// Refresh first asks for confirmation, so the server's code is still unchanged.
		host.click(R.id.refresh_btn);
		assertEquals(first, mum.autorizationCode);
		host.screenshot("authcode-refresh");
		// Confirming fetches a new code, which is then shown on screen and also stored in the
		// app's userInfo.
		host.dialog().findViewById(R.id.manual_close_dialog_ok_btn).performClick();
		host.waitFor("a new code", () -> !host.text(R.id.authorization_code_value).equals(first));
		assertEquals(mum.autorizationCode, host.text(R.id.authorization_code_value));
		assertEquals(mum.autorizationCode, KzyApplication.getInstance().userInfo.getAutorizationCode());

		// an answer with an empty body leaves the code shown
		boolean[] asked = {false};
		// Reads the backend's HttpServer from a system property, to add a route just for this part
		// of the test.
		HttpServer http = (HttpServer) System.getProperties().get("standin.backend.httpserver");
		// HttpServer sends a request to the context with the longest matching path, so this one
		// takes the code requests.
		HttpContext empty = http.createContext(BackendServer.ROOT + "/Member/getAutorizationcode", exchange -> {
			asked[0] = true;
			// Length -1 sends status 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		try {
			host.click(R.id.refresh_btn);
			host.dialog().findViewById(R.id.manual_close_dialog_ok_btn).performClick();
			host.waitFor("the empty answer", () -> asked[0]);
			host.advance(500);
		} finally {
			// Removed in finally, so the normal route answers again even if a wait above fails.
			http.removeContext(empty);
		}
		host.current(AuthorizationCodeActivity.class);
		// The empty answer leaves the screen open with the old code shown.
		assertEquals(mum.autorizationCode, host.text(R.id.authorization_code_value));
	}

	@Test
	public void bindAnotherAccountWithItsCodeAndANickname() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Tom");
		Accounts.Account dad = other(host, "dad@example.com", "Lily");
		String code = host.server.associations.code(dad, false);
		ExpandableListView list = openAssociated(host);
		// With no bound account, the empty view is shown and its button opens the add form.
		assertEquals(View.VISIBLE, host.view(R.id.layout_no_account).getVisibility());
		host.click(R.id.experience_immediately_button);
		host.current(AddAssociatedAccountActivity.class);
		host.type(R.id.account_clearedittext, "dad@example.com");
		host.type(R.id.authorizationcode_clearedittext, code);
		// The field with id password_clearedittext takes the nickname here, as row 0 later shows.
		host.type(R.id.password_clearedittext, "Dad");
		host.click(R.id.associated_button);
		host.waitFor("back on the list", () -> host.current() instanceof AssociatedAccountActivity);
		// After a successful bind the form returns to the list with the add_success toast.
		assertEquals(host.current().getString(R.string.cooling_measure_add_success_text), ShadowToast.getTextOfLatestToast());
		// The two groups are dad's account and the add row.
		host.waitFor("Dad listed", () -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("Dad", rowText(host, list, 0, R.id.user_center_listview_item_nickname_tv));
		assertEquals("dad@example.com", rowText(host, list, 0, R.id.user_center_listview_item_account_tv));
		// Flat position 1 is the child row of dad's baby.
		assertEquals("Lily", rowText(host, list, 1, R.id.user_center_listview_item_name_tv));
		host.screenshot("associated-list");
	}

	@Test
	public void seeBoundAccountsWithTheirBabiesAndUnbindByLongPress() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Tom");
		Accounts.Account mum = host.server.accounts.find("mum@example.com");
		host.server.associations.bind(mum, other(host, "dad@example.com", "Lily", "Max"), "Dad");
		// gran is bound with an empty nickname, so its row shows the account instead (position 3
		// below).
		host.server.associations.bind(mum, other(host, "gran@example.com", "Sam"), "");
		ExpandableListView list = openAssociated(host);
		assertEquals(6, list.getCount()); // Dad, Lily, Max, gran, Sam, the add row
		assertEquals("Dad", rowText(host, list, 0, R.id.user_center_listview_item_nickname_tv));
		assertEquals("Max", rowText(host, list, 2, R.id.user_center_listview_item_name_tv));
		assertEquals("gran@example.com", rowText(host, list, 3, R.id.user_center_listview_item_nickname_tv));
		assertEquals("Sam", rowText(host, list, 4, R.id.user_center_listview_item_name_tv));
		// Calls the long-press listener directly on dad's group row, which opens the unbind
		// dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		host.idle();
		host.screenshot("unbind");
		host.dialog().findViewById(R.id.delete_child_delete_tv).performClick();
		// Leaves gran, Sam and the add row.
		host.waitFor("gran alone", () -> list.getCount() == 3);
		assertEquals("gran@example.com", rowText(host, list, 0, R.id.user_center_listview_item_account_tv));
		// Closes the screen and opens it again so that the list is read from the server again,
		// which shows the unbind was saved there.
		host.current().finish();
		host.idle();
		ExpandableListView again = openAssociated(host);
		assertEquals(3, again.getCount());
		assertEquals("Sam", rowText(host, again, 1, R.id.user_center_listview_item_name_tv));
	}

	@Test
	public void watchABoundBabysNewestReadingsInTheTemperatureTab() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Tom");
		Accounts.Account dad = other(host, "dad@example.com", "Lily");
		host.server.associations.bind(host.server.accounts.find("mum@example.com"), dad, "Dad");
		host.server.associations.bind(host.server.accounts.find("mum@example.com"), other(host, "gran@example.com", "Sam"), null); // no nickname set
		Children.Child lily = host.server.children.of(dad.mid).get(0);
		// Readings 70, 4, 2 and 0 seconds old. Only the three inside the newest minute are
		// expected on the curve.
		reading(host, lily, 36.5f, 70); // before the newest minute
		reading(host, lily, 36.8f, 4);
		reading(host, lily, 37.0f, 2);
		reading(host, lily, 37.2f, 0);
		MainActivity main = host.current(MainActivity.class);
		host.click(R.id.main_baby_info_layout);
		host.current(BabyListActivity.class);
		ListView babies = (ListView) host.view(R.id.baby_listview);
		host.waitFor("Tom, Lily and Sam", () -> babies.getCount() == 3);
		// Builds row 1 through the adapter, so its text does not depend on what is on screen.
		View row = babies.getAdapter().getView(1, null, babies);
		assertEquals("Dad", ((TextView) row.findViewById(R.id.baby_listview_item_username)).getText().toString());
		assertEquals("gran@example.com", ((TextView) babies.getAdapter().getView(2, null, babies).findViewById(R.id.baby_listview_item_username)).getText().toString());
		// Picking a bound account's baby returns to MainActivity and watches that baby.
		babies.performItemClick(row, 1, 1);
		host.idle();
		host.current(MainActivity.class);
		// The baby's name is shown with the associated-account label in parentheses.
		assertEquals("Lily(" + main.getString(R.string.associated_account_button) + ")", host.text(R.id.main_baby_name_tv));
		// Reads the live curve list from the view by reflection; the wait below polls that same
		// list.
		List<HistoryTempBean> curve = ReflectionHelpers.getField(host.view(R.id.temperature_realtime_linelayout), "mTempDataInfoLists");
		host.waitFor("the batch played", () -> curve.size() == 3);
		assertEquals(36.8f, curve.get(0).getNum(), 0.001f);
		assertEquals(37.2f, curve.get(2).getNum(), 0.001f);
		// The value shows the newest reading with two decimals: 37.2 gives "37.20".
		assertEquals("37.20", host.text(R.id.temperature_frag_value_tv));
		host.screenshot("watch-bound-baby");
		// Stops the fragment's real-time task that the watch started.
		main.temperatureFragment.realTimeTemperatureModelTaskStop();
	}
}
