package com.valredor.thermometer.chat;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.movement.EaseUserInfoLoader;
import com.valredor.thermometer.util.Constants;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

import standin.Accounts;

/** The chat tests' common steps: accounts, contacts, the shown list and its rows, the "+" menu. */
class ChatHelper {

	final AppHost host;
	final Accounts.Account me;

	/** A logged-in user "me@example.com" with a baby, as a fresh process would hold it. */
	ChatHelper() throws Exception {
		KzyApplication.hxSDKHelper.logout(null);
		EaseUserInfoLoader.getInstance(RuntimeEnvironment.getApplication()).mEaseMaps.clear();
		host = AppHost.startLoggedIn("me@example.com", "Lily");
		me = host.server.accounts.find("me@example.com");
	}

	/** Another account with a nickname and a 7x5 avatar served by the stand-in. */
	Accounts.Account account(String account, String nick) throws Exception {
		Accounts.Account a = host.server.accounts.create(account, Constants.encodeMD5("123456"), "2");
		a.nickName = nick;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new java.awt.image.BufferedImage(7, 5, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		a.head = host.server.putFile(a.easeUser + ".png", png.toByteArray());
		return a;
	}

	/** Makes the accounts my contacts: my requests, accepted when sent. */
	void befriend(Accounts.Account... others) throws Exception {
		for (Accounts.Account o : others) {
			EMContactManager.getInstance().addContact(o.easeUser, "hi");
		}
	}

	/** The shown list on the screen on top. */
	ListView list() {
		return (ListView) find(host.current().getWindow().getDecorView());
	}

	private static View find(View v) {
		if (v instanceof ListView && v.isShown() && (v.getId() == R.id.list || v.getId() == android.R.id.list)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	View row(int i) throws Exception {
		host.idle();
		return list().getChildAt(i);
	}

	/** The names in all rows of the shown list, sorted. */
	List<String> names() throws Exception {
		host.idle();
		List<String> texts = new ArrayList<>();
		ListView list = list();
		for (int i = 0; i < list.getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		Collections.sort(texts);
		return texts;
	}

	void waitForNames(String what, List<String> expected) throws Exception {
		host.waitFor(what, () -> {
			try {
				return names().equals(expected);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** True when the row's image is a served avatar (7x5), not the default one. */
	static boolean hasAvatar(View row, int imageId) {
		ImageView image = (ImageView) row.findViewById(imageId);
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 7;
	}

	/** Opens the Chat tab. */
	void openChat() throws Exception {
		host.click(R.id.main_tab_movement);
	}

	/** Logs in from the Chat tab's login button with the password "123456"; waits for the tabs. */
	static void loginFromTheChatTab(AppHost host, String account) throws Exception {
		host.click(R.id.main_tab_movement);
		host.click(R.id.login_register_button);
		host.type(R.id.account_input, account);
		host.type(R.id.password_input, "123456");
		host.click(R.id.login_btn);
		host.waitFor("back on the Chat tab", () -> host.current() instanceof MainActivity);
	}

	/** Taps item i of the "+" menu (0 add friends, 1 group chat). */
	void menu(int item) throws Exception {
		host.click(R.id.top_menu);
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		items.getAdapter().getView(item, null, items).performClick();
		host.idle();
	}
}
