/*
 * Checks the refusals and edge cases of binding and of watching a bound baby, reusing the static
 * helpers of FamilyJobsTest. bind fills the add form without a nickname, submits, waits for the
 * expected toast and asserts that the form stays open, so several refused tries run one after
 * another on the same screen. The other tests pick a bound baby from the associated list and
 * follow the main screen's value text and its curve, read by reflection, as readings go stale or
 * the binding is removed.
 */
package com.valredor.thermometer.family;

import static com.valredor.thermometer.family.FamilyJobsTest.openAssociated;
import static com.valredor.thermometer.family.FamilyJobsTest.other;
import static com.valredor.thermometer.family.FamilyJobsTest.reading;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.bean.HistoryTempBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.usercenter.AddAssociatedAccountActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Accounts;
import standin.Children;

/** Issue 9: the rules under binding and watching: refused binds, stale readings, unbinding the watched baby. */
@RunWith(RobolectricTestRunner.class)
public class FamilyRulesTest {

	/**
	 * The toast text doubles as the wait's description, so a timeout names the refusal that was
	 * expected.
	 */
	private void bind(AppHost host, String account, String code, String toast) throws Exception {
		host.type(R.id.account_clearedittext, account);
		host.type(R.id.authorizationcode_clearedittext, code);
		host.click(R.id.associated_button);
		host.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		host.current(AddAssociatedAccountActivity.class);
	}

	@Test
	public void aWrongCodeAnUnknownOrOwnAccountAndASecondBindAreRefused() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Tom");
		Accounts.Account mum = host.server.accounts.find("mum@example.com");
		Accounts.Account dad = other(host, "dad@example.com", "Lily");
		host.server.associations.bind(mum, dad, "Dad");
		String code = host.server.associations.code(dad, false);
		ExpandableListView list = openAssociated(host);
		host.advance(100);
		// With dad already bound the rows are dad, Lily and the add row, so the add button is in
		// child 2.
		list.getChildAt(2).findViewById(R.id.linearLayout_add_account).performClick(); // Dad, Lily, the add row
		host.idle();
		// A code that surely differs from the real one.
		String wrong = code.equals("000000") ? "111111" : "000000";
		// Tried in order: a wrong code (code_error_encode), an account already bound
		// (bind_bandaccount), an unknown account (code_107), and the user's own account typed with
		// upper-case letters (bind_selfaccount).
		bind(host, "dad@example.com", wrong, host.current().getString(R.string.code_error_encode));
		bind(host, "dad@example.com", code, host.current().getString(R.string.bind_bandaccount));
		bind(host, "nobody@example.com", code, host.current().getString(R.string.code_107));
		bind(host, "MUM@example.com", code, host.current().getString(R.string.bind_selfaccount));
	}

	@Test
	public void readingsOlderThanTheLimitShowDashesAndClearTheCurve() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Tom");
		MainActivity main = host.current(MainActivity.class);
		Accounts.Account dad = other(host, "dad@example.com", "Lily", "Max");
		host.server.associations.bind(host.server.accounts.find("mum@example.com"), dad, "Dad");
		List<Children.Child> babies = host.server.children.of(dad.mid);
		reading(host, babies.get(0), 36.9f, 0);
		// Max's only reading is seven minutes old.
		reading(host, babies.get(1), 38.1f, 7 * 60);
		List<HistoryTempBean> curve = ReflectionHelpers.getField(main.findViewById(R.id.temperature_realtime_linelayout), "mTempDataInfoLists");
		TextView value = (TextView) main.findViewById(R.id.temperature_frag_value_tv);
		ExpandableListView list = openAssociated(host);
		// Flat position 1 is Lily, whose fresh reading puts one point on the curve.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		host.waitFor("Lily's reading", () -> curve.size() == 1);
		assertEquals("36.90", value.getText().toString());
		// Position 2 is Max. His stale reading empties the curve and shows "--.--", but the title
		// still switches to his name.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		host.waitFor("the curve cleared", () -> curve.isEmpty());
		assertEquals("--.--", value.getText().toString());
		assertEquals("Max(" + main.getString(R.string.associated_account_button) + ")", ((TextView) main.findViewById(R.id.main_baby_name_tv)).getText().toString());
		main.temperatureFragment.realTimeTemperatureModelTaskStop();
	}

	@Test
	public void unbindingTheWatchedBabysAccountGoesBackToTheOwnBaby() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Tom");
		MainActivity main = host.current(MainActivity.class);
		Accounts.Account dad = other(host, "dad@example.com", "Lily");
		host.server.associations.bind(host.server.accounts.find("mum@example.com"), dad, "Dad");
		// A fresh reading, so the watch has a point on the curve before the unbind.
		reading(host, host.server.children.of(dad.mid).get(0), 36.9f, 0);
		List<HistoryTempBean> curve = ReflectionHelpers.getField(main.findViewById(R.id.temperature_realtime_linelayout), "mTempDataInfoLists");
		ExpandableListView list = openAssociated(host);
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		host.waitFor("Lily's reading", () -> curve.size() == 1);
		// Unbinds dad's account, which owns the baby being watched.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		host.idle();
		host.dialog().findViewById(R.id.delete_child_delete_tv).performClick();
		// The app's BindchildrenInfoBean is cleared once the watch ends.
		host.waitFor("the watch ended", () -> KzyApplication.getInstance().BindchildrenInfoBean == null);
		// With no bound account left the empty view shows, the title goes back to the user's own
		// baby and the value text is hidden.
		assertEquals(View.VISIBLE, host.view(R.id.layout_no_account).getVisibility());
		assertEquals("Tom", ((TextView) main.findViewById(R.id.main_baby_name_tv)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.temperature_frag_value_tv).getVisibility());
	}
}
