/*
 * Robolectric tests that drive the baby screens as a user would, checking the rules for a baby's
 * name, for deleting a baby and for the number of babies an account may have. Each test builds its
 * own AppHost, either bare or logged in with babies in a given order, then acts through clicks and
 * typing. It asserts on toasts, on the activity result and on the children that host.server holds.
 * The rename helper and assertToast both reset ShadowToast, so each toast check only sees a toast
 * raised after the last reset.
 */
package com.valredor.thermometer.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.usercenter.AddMyBabyActivity;
import com.valredor.thermometer.usercenter.BabyModifyNickName;
import com.valredor.thermometer.usercenter.ShowMyBabyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BabyRulesTest {

	@Test
	public void aNameOfOnlyEmojiIsRefusedAndEmojiAreStripped() throws Exception {
		AppHost host = AppHost.bare();
		// The nickname screen is launched on its own with the current name in the "baby" extra,
		// and the next assertion shows the field is filled from it.
		Activity screen = host.launch(new Intent(RuntimeEnvironment.getApplication(), BabyModifyNickName.class).putExtra("baby", "Lily"), null, -1);
		assertEquals("Lily", host.text(R.id.change_baby_name_clearedittext));
		// A name made only of one emoji (a surrogate pair) leaves nothing once emoji are stripped,
		// so saving is refused with a toast and the screen stays open.
		host.type(R.id.change_baby_name_clearedittext, "\uD83D\uDE00");
		host.view(R.id.activity_title_right_tv).performClick();
		assertToast(R.string.user_center_input_new_nick_name_text);
		assertFalse(screen.isFinishing());
		host.type(R.id.change_baby_name_clearedittext, "Mia\uD83D\uDE00");
		host.view(R.id.activity_title_right_tv).performClick();
		// With the emoji stripped from "Mia" plus an emoji, the screen answers result code 1000
		// with "Mia" in the "result" extra.
		assertEquals(1000, shadowOf(screen).getResultCode());
		assertEquals("Mia", shadowOf(screen).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void aNameAnotherBabyHasIsRefusedOnAddAndOnEdit() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Lily", "Tom");
		// The returned list is the "me" tab's baby list, with Lily at position 0 and Tom at
		// position 1.
		ListView list = BabyJobsTest.meTab(host, 2);
		host.click(R.id.user_center_add_btn);
		rename(host, "Tom");
		assertToast(R.string.error_babyname_issame);
		host.current(AddMyBabyActivity.class);
		// The refused add must not reach the server: account 1 still has exactly its two children.
		assertEquals(2, host.server.children.of(1).size());
		host.click(R.id.activity_title_left_tv);

		// Position 1 is Tom, so this opens Tom's screen, where renaming him to Lily must be
		// refused.
		list.performItemClick(list.getChildAt(1), 1, 1);
		host.idle();
		host.current(ShowMyBabyActivity.class);
		rename(host, "Lily");
		assertToast(R.string.error_babyname_issame);
		assertEquals("Tom", host.server.children.of(1).get(1).name);
		rename(host, "Tommy");
		host.waitFor("back on the tabs", () -> host.current() instanceof MainActivity);
		assertEquals("Tommy", host.server.children.of(1).get(1).name);
		// editing another baby leaves the shown one as it was
		assertEquals("Lily", KzyApplication.getInstance().childrenInfoBean.getName());
		host.click(R.id.main_tab_temperature);
		assertEquals("Lily", host.text(R.id.main_baby_name_tv));
	}

	@Test
	public void theShownBabyCannotBeDeleted() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Lily", "Tom");
		ListView list = BabyJobsTest.meTab(host, 2);
		// Position 0 is Lily, the baby currently shown, which the app must refuse to delete.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		host.dialog().findViewById(R.id.delete_child_delete_tv).performClick();
		host.idle();
		// The refusal is a toast, and neither the server's children nor the list rows change.
		assertToast(R.string.main_activity_baby_choose);
		assertEquals(2, host.server.children.of(1).size());
		assertEquals(2, list.getCount());
	}

	@Test
	public void aNewBabyIsNamedAfterTheListAndAFifthIsTheLast() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Lily", "Tom", "Baby4", "Ann");
		ListView list = BabyJobsTest.meTab(host, 4);
		host.click(R.id.user_center_add_btn);
		// With four babies listed, the name field starts as "Baby5", even though one existing baby
		// is already called "Baby4".
		assertEquals("Baby5", host.text(R.id.add_nickname));
		host.click(R.id.activity_title_right_tv);
		host.waitFor("five babies listed", () -> host.current() instanceof MainActivity && list.getCount() == 5);
		// A sixth add is refused with the "max" toast, and no add screen opens.
		host.click(R.id.user_center_add_btn);
		assertToast(R.string.main_activity_baby_max);
		assertTrue(host.current() instanceof MainActivity);
	}

	/** On the add or edit screen: types the name on the name screen, then saves. */
	private static void rename(AppHost host, String name) throws Exception {
		// Clears old toasts so that the wait at the end of this method only stops on a toast
		// raised by this save.
		ShadowToast.reset();
		// The row that opens the name screen has a different id on the add screen than on the show
		// screen.
		host.click(host.current() instanceof AddMyBabyActivity ? R.id.add_baby_nickname : R.id.show_baby_nickname);
		host.type(R.id.change_baby_name_clearedittext, name);
		// The first click saves the name screen and returns to the add or show screen. The second
		// click saves the baby there.
		host.click(R.id.activity_title_right_tv);
		host.click(R.id.activity_title_right_tv);
		// A successful save ends on MainActivity, and a refused one raises a toast, so the wait
		// stops on whichever comes first.
		host.waitFor("the server's answer", () -> host.current() instanceof MainActivity || ShadowToast.getLatestToast() != null);
	}

	private static void assertToast(int text) {
		assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
		// Reset so that a later check cannot pass on this same toast.
		ShadowToast.reset();
	}
}
