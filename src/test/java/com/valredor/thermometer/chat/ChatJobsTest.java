/*
 * Drives the chat screens end to end under Robolectric through a ChatHelper, which holds the app
 * host, the signed-in user (chat.me) and helpers that open the chat tab, pick a menu entry and
 * wait for list rows by name. Each test seeds the chat server (EMChatServer) or a backend route,
 * acts through clicks and typing on the host, then checks what the UI lists and what the server
 * now holds. The user detail, edit and file screens are started directly with their extras through
 * host.launch. Server answers arrive on other threads, so any check that depends on one goes
 * through waitFor rather than a plain assert.
 */
package com.valredor.thermometer.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.easemob.chat.EMChatServer;
import com.easemob.chat.EMGroup;
import com.easemob.chat.FileMessageBody;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.easemob.chatui.EaseUserDetailActivity;
import com.valredor.thermometer.easemob.chatui.activity.AddContactActivity;
import com.valredor.thermometer.easemob.chatui.activity.EditActivity;
import com.valredor.thermometer.easemob.chatui.activity.GroupPickContactsActivity;
import com.valredor.thermometer.easemob.chatui.activity.ShowNormalFileActivity;
import com.valredor.thermometer.easemob.chatui.db.UserDao;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;

/** Issue 10: conversations, contacts, adding contacts, group chat, the screens started with extras. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * Rebuilt for each test in setUp, so no chat state or account carries over between tests.
	 */
	private ChatHelper chat;
	private Accounts.Account bob, carol;

	@Before
	public void setUp() throws Exception {
		chat = new ChatHelper();
		bob = chat.account("bob@example.com", "Bob");
		carol = chat.account("carol@example.com", "Carol");
		// The signed-in user's nickname is fixed so that the end of addTwoContactsFoundBySearch
		// can find the sender in bob's contact list under the name "Me".
		chat.me.nickName = "Me";
	}

	@Test
	public void conversationsShowAndANewOneAppears() throws Exception {
		// Sent before the chat tab opens, so this conversation must come from the first load of
		// the list.
		EMChatServer.getInstance().sendMessage(bob.easeUser, chat.me.easeUser, "hello");
		chat.openChat();
		chat.waitForNames("Bob's conversation", List.of("Bob"));
		// Row 0 is the only conversation at this point, so its avatar view is the one checked.
		assertTrue(ChatHelper.hasAvatar(chat.row(0), R.id.avatar));

		// Sent while the list is already showing, so carol's conversation has to appear without
		// reopening the tab.
		EMChatServer.getInstance().sendMessage(carol.easeUser, chat.me.easeUser, "are you there?");
		chat.waitForNames("Carol's conversation too", List.of("Bob", "Carol"));
	}

	@Test
	public void contactsShowWithNicknameAndAvatar() throws Exception {
		// Both contacts are made on the server before the tab opens, so the contact list gets them
		// from its first load.
		chat.befriend(bob, carol);
		chat.openChat();
		chat.host.click(R.id.top_contact_list_radiobtn);
		chat.waitForNames("the contacts", List.of("Bob", "Carol"));
		chat.host.waitFor("the avatars", () -> ChatHelper.hasAvatar(chat.list().getChildAt(0), R.id.user_avatar));
	}

	@Test
	public void addTwoContactsFoundBySearch() throws Exception {
		chat.openChat();
		// Menu entry 0 leads to the add-contact screen, which the next line asserts.
		chat.menu(0);
		chat.host.current(AddContactActivity.class);
		chat.host.type(R.id.edit_note, "example");
		chat.host.click(R.id.search);
		// The search word is part of every account's login, the signed-in user's included, so
		// seeing only the two others shows that the user is left out of the results.
		chat.waitForNames("the users found, me left out", List.of("Bob", "Carol"));
		chat.row(0).findViewById(R.id.user_check).performClick();
		chat.row(1).findViewById(R.id.user_check).performClick();
		// Sends requests for the two ticked rows, then returns to MainActivity, which the next
		// wait checks.
		chat.host.click(R.id.add);
		chat.host.waitFor("the requests sent", () -> chat.host.current() instanceof MainActivity);
		chat.host.click(R.id.top_contact_list_radiobtn);
		chat.waitForNames("both listed as contacts", List.of("Bob", "Carol"));
		// The add also shows up on carol's side of the chat server, where the user is her only
		// contact.
		assertEquals(List.of(chat.me.easeUser), EMChatServer.getInstance().getContacts(carol.easeUser));

		// Logs out through the Me tab and signs in again as bob, to check the contact from the
		// receiving side.
		chat.host.click(R.id.main_tab_me);
		chat.host.click(R.id.usercenter_information);
		chat.host.click(R.id.logout);
		chat.host.waitFor("logged out", () -> chat.host.current() instanceof MainActivity);
		ChatHelper.loginFromTheChatTab(chat.host, "bob@example.com");
		chat.host.click(R.id.top_contact_list_radiobtn);
		chat.waitForNames("the sender in Bob's contacts", List.of("Me"));
	}

	@Test
	public void groupChatFromPickedContacts() throws Exception {
		// Only carol is a contact when the tab first loads.
		chat.befriend(carol);
		chat.openChat();
		chat.host.click(R.id.top_contact_list_radiobtn);
		chat.waitForNames("the contacts loaded", List.of("Carol"));
		// bob becomes a contact only after the list has loaded, so the picker opened next must
		// load contacts afresh to show him.
		chat.befriend(bob);
		chat.menu(1);
		chat.host.current(GroupPickContactsActivity.class);
		assertEquals(List.of("Bob", "Carol"), chat.names());
		chat.host.waitFor("the avatars", () -> ChatHelper.hasAvatar(chat.list().getChildAt(0), R.id.user_avatar)
				&& ChatHelper.hasAvatar(chat.list().getChildAt(1), R.id.user_avatar));
		// Saving with no one ticked shows the group_pick_none toast and makes no group.
		chat.host.click(R.id.btn_save);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.group_pick_none), ShadowToast.getTextOfLatestToast());
		chat.row(0).findViewById(R.id.user_check).performClick();
		chat.row(1).findViewById(R.id.user_check).performClick();
		chat.host.click(R.id.btn_save);
		chat.host.waitFor("the group made", () -> chat.host.current() instanceof MainActivity);

		List<EMGroup> groups = EMChatServer.getInstance().getGroups(chat.me.easeUser);
		assertEquals(1, groups.size());
		// Members are sorted before the compare, so the order in which the server stores them does
		// not matter; the creator counts as a member.
		assertEquals(List.of(chat.me.easeUser, bob.easeUser, carol.easeUser), groups.get(0).getMembers().stream().sorted().toList());
		String me = KzyApplication.getInstance().userInfo.getDisplayName();
		// The group name is the creator's display name, then ", ", then the picked names joined by
		// ", " in any order. For example "X, Carol, Bob" has the prefix "X, ", and the rest splits
		// to [Carol, Bob], which sorts to [Bob, Carol].
		assertEquals(me + ", ", groups.get(0).getGroupName().substring(0, me.length() + 2));
		assertEquals(List.of("Bob", "Carol"), java.util.Arrays.stream(groups.get(0).getGroupName().substring(me.length() + 2).split(", ")).sorted().toList());
		chat.host.click(R.id.top_conversation_history_radiobtn);
		chat.waitForNames("the group's conversation", List.of(groups.get(0).getGroupName()));
	}

	@Test
	public void userDetailsFromTheServer() throws Exception {
		// Only the username extra is given; the nickname and avatar checked below must come from
		// the server.
		Activity detail = chat.host.launch(new Intent(chat.host.current(), EaseUserDetailActivity.class).putExtra("username", bob.easeUser), chat.host.current(), -1);
		chat.host.waitFor("Bob's nickname", () -> chat.host.text(R.id.user_nickname).equals("Bob"));
		chat.host.waitFor("Bob's avatar", () -> ChatHelper.hasAvatar(detail.getWindow().getDecorView(), R.id.user_head_avatar));
	}

	@Test
	public void userDetailsFetchedAreSavedAsContacts() throws Exception {
		EaseUserDetailActivity detail = (EaseUserDetailActivity) chat.host.launch(new Intent(chat.host.current(), EaseUserDetailActivity.class).putExtra("username", bob.easeUser), chat.host.current(), -1);
		// Fetching the details puts the nickname into the title and saves bob as a contact through
		// UserDao.
		detail.getEaseUserInfoFromServer(bob.easeUser);
		chat.host.waitFor("Bob's name in the title", () -> chat.host.text(R.id.activity_title_tv).equals("Bob"));
		assertEquals("Bob", new UserDao(detail).getContactList().get(bob.easeUser).getNickName());

		// The overridden route answers with an entry that has no easeUser before carol's entry.
		// The fetch has to get past the first entry and still save carol.
		chat.host.server.route("/EaseUser/getEaseUser", request -> List.of(Map.of("nickName", "No chat name", "mid", 99),
				Map.of("easeUser", carol.easeUser, "nickName", "Carol", "mid", carol.mid)));
		detail.getEaseUserInfoFromServer(carol.easeUser);
		chat.host.waitFor("Carol saved after an entry without a chat name", () -> new UserDao(detail).getContactList().containsKey(carol.easeUser));
	}

	@Test
	public void editATextAndGetItBack() throws Exception {
		// The edit box is filled from the "data" extra.
		Activity edit = chat.host.launch(new Intent(chat.host.current(), EditActivity.class).putExtra("data", "Family"), chat.host.current(), -1);
		assertEquals("Family", chat.host.text(R.id.edittext));
		// An empty text is refused with the nickname prompt toast, and no result is set.
		chat.host.type(R.id.edittext, "");
		chat.host.click(R.id.activity_title_right_tv);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_center_input_new_nick_name_text), ShadowToast.getTextOfLatestToast());
		chat.host.type(R.id.edittext, "Family of three");
		chat.host.click(R.id.activity_title_right_tv);
		// A non-empty save finishes with RESULT_OK and returns the new text under the same "data"
		// key.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("Family of three", shadowOf(edit).getResultIntent().getStringExtra("data"));
		chat.host.current(MainActivity.class);
	}

	@Test
	public void downloadAndOpenAFile() throws Exception {
		// 200 KiB of zeros with one non-zero byte, so a file of the right size but with the wrong
		// content fails the byte compare below.
		byte[] report = new byte[200 * 1024];
		report[12345] = 7;
		String url = chat.host.server.putFile("report.pdf", report);
		// The FileMessageBody is given this local path, and the download is expected to land here.
		File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat/report.pdf");
		chat.host.launch(new Intent(chat.host.current(), ShowNormalFileActivity.class)
				.putExtra("msgbody", new FileMessageBody(local.getPath(), url, "")), chat.host.current(), -1);
		// host.external records the intents sent outside the app; the viewer is asked for only
		// after the download.
		chat.host.waitFor("the viewer asked for", () -> !chat.host.external.isEmpty());
		Intent view = chat.host.external.get(0).intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());
		// The downloaded file must match the served bytes exactly.
		assertTrue(java.util.Arrays.equals(report, Files.readAllBytes(local.toPath())));
		// The screen closes itself after handing the file to the viewer.
		chat.host.waitFor("the screen closed", () -> chat.host.current() instanceof MainActivity);
	}
}
