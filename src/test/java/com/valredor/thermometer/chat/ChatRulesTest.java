/*
 * Checks the edge rules of the add-contact search and of the chat login. Most tests build their
 * own ChatHelper and reach the search through openSearch, which opens the chat tab, picks menu
 * entry 0 and submits a word, so they start on AddContactActivity with the search already sent.
 * The cases are an empty word, a word that matches nobody, submitting with nothing ticked, leaving
 * out existing contacts and oneself, paging by a pull-up gesture, and a chat login the chat server
 * refuses, which runs on a bare AppHost.
 */
package com.valredor.thermometer.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.easemob.chat.EMChatServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.easemob.applib.controller.HXSDKHelper;
import com.valredor.thermometer.easemob.chatui.activity.AddContactActivity;
import com.valredor.thermometer.easemob.chatui.activity.AlertDialog;
import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;

/** Issue 10: the rules the chat jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

	private ChatHelper chat;

	/**
	 * Requires chat to be set; leaves the search request in flight.
	 */
	private void openSearch(String word) throws Exception {
		chat.openChat();
		chat.menu(0);
		chat.host.current(AddContactActivity.class);
		chat.host.type(R.id.edit_note, word);
		chat.host.click(R.id.search);
	}

	@Test
	public void anEmptyWordIsNotSentAndAWordMatchingNobodySaysSo() throws Exception {
		chat = new ChatHelper();
		openSearch("");
		// With an empty word, after 500 ms there is neither a toast nor a row, so no search was
		// sent.
		chat.host.advance(500);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(0, chat.list().getCount());

		chat.host.type(R.id.edit_note, "nobody");
		chat.host.click(R.id.search);
		chat.host.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
		// A word that matches no account is answered with the user_not_exist toast.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_not_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendingWithNobodyTickedAsksToChooseFirst() throws Exception {
		chat = new ChatHelper();
		Accounts.Account bob = chat.account("bob@example.com", "Bob");
		openSearch("bob");
		chat.waitForNames("Bob found", List.of("Bob"));
		chat.host.click(R.id.add);
		// Pressing add with nothing ticked opens the AlertDialog activity with the choose_user
		// message.
		chat.host.waitFor("the prompt", () -> chat.host.current() instanceof AlertDialog);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.choose_user), chat.host.text(R.id.alert_message));
		// No contact was made on the server.
		assertEquals(List.of(), EMChatServer.getInstance().getContacts(bob.easeUser));
	}

	@Test
	public void existingContactsAndMyselfAreNotOffered() throws Exception {
		chat = new ChatHelper();
		Accounts.Account bob = chat.account("bob@example.com", "Bob");
		chat.account("carol@example.com", "Carol");
		chat.befriend(bob);
		// The word is upper case and still matches, so the search ignores case. bob is already a
		// contact and the user is left out, which leaves only Carol.
		openSearch("EXAMPLE");
		chat.waitForNames("the users found", List.of("Carol"));
	}

	@Test
	public void pullingUpLoadsTheNextPage() throws Exception {
		chat = new ChatHelper();
		List<String> kids = new ArrayList<>();
		// Names are zero-padded, so "Kid 01" to "Kid 12" sort in number order and the first page
		// is exactly the first ten.
		for (int i = 1; i <= 12; i++) {
			kids.add(String.format("Kid %02d", i));
			chat.account(String.format("kid%02d@example.com", i), kids.get(i - 1));
		}
		openSearch("kid");
		chat.waitForNames("the first page", kids.subList(0, 10));

		PullToRefreshListView pull = (PullToRefreshListView) chat.host.view(R.id.list);
		ListView list = pull.getRefreshableView();
		// Scrolls to the last row, so the pull-up gesture starts at the end of the list.
		list.setSelection(list.getCount() - 1);
		chat.host.idle();
		long t = SystemClock.uptimeMillis();
		// The gesture starts at 80% of the view's height and moves up 50 px and then 300 px before
		// the finger lifts.
		float x = pull.getWidth() / 2f, y = pull.getHeight() * 0.8f;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 50, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 300, 0));
		// The second page adds the last two accounts, for 12 rows in all.
		chat.host.waitFor("the second page", () -> list.getCount() == 12);
	}

	@Test
	public void aRefusedChatLoginLeavesTheChatTabLoggedOut() throws Exception {
		// Logs the chat helper out first, so this test starts with no chat session.
		KzyApplication.hxSDKHelper.logout(null);
		AppHost host = AppHost.bare();
		// The backend account gets one password, and its chat user is registered with a different
		// one, so the chat login fails while the app login succeeds.
		Accounts.Account dad = host.server.accounts.create("dad@example.com", Constants.encodeMD5("123456"), "2");
		EMChatServer.getInstance().register(dad.easeUser, "another password");
		// Marks the app as already run at its current version, after which launchApp and the 2100
		// ms wait end on MainActivity, as the next lines check.
		SpUtil.saveIntSP(RuntimeEnvironment.getApplication(), "appversion", SpUtil.getVersionCode(RuntimeEnvironment.getApplication()));
		SpUtil.saveBooleanSP(RuntimeEnvironment.getApplication(), "first_launch", false);
		host.launchApp();
		host.advance(2100);
		host.current(MainActivity.class);
		ChatHelper.loginFromTheChatTab(host, "dad@example.com");
		host.advance(500);
		// After the refusal the helper is not logged in, the login/register button is still there
		// and the chat top menu is absent.
		assertFalse(HXSDKHelper.getInstance().isLogined());
		host.view(R.id.login_register_button);
		assertNull(host.current().findViewById(R.id.top_menu));
	}
}
