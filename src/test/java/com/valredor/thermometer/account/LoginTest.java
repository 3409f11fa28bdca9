/*
 * Logs in from each place the app offers it: the Me tab, the Care tab placeholder and the chat tab
 * placeholder. startWithAccount walks to the tabs, then creates an account holding the MD5 of
 * secret1 with one child, so the login has a baby list to load. The account's type is 2 when the
 * name contains @ and 1 otherwise. After login, each test checks the screen or fragment the tab
 * now shows.
 */
package com.valredor.thermometer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.easemob.chat.EMChatManager;
import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.care.CareFragment;
import com.valredor.thermometer.movement.MovementFragment;
import com.valredor.thermometer.movement.MovmentLoginFragment;
import com.valredor.thermometer.usercenter.LoginFragment;
import com.valredor.thermometer.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static AppHost startWithAccount(String account) throws Exception {
		AppHost host = AccountSteps.startToMain();
		Accounts.Account a = host.server.accounts.create(account, Constants.encodeMD5("secret1"), account.contains("@") ? "2" : "1");
		host.server.children.add(a.mid, "Lily");
		return host;
	}

	@Test
	public void loginByEmailFromTheMeTabAfterAWrongPassword() throws Exception {
		AppHost host = startWithAccount("dad@example.com");
		host.click(R.id.main_tab_me);
		host.click(R.id.login_register);
		host.type(R.id.account_input, "dad@example.com");
		host.type(R.id.password_input, "wrong12");
		host.click(R.id.login_btn);
		// A wrong password shows the code_102 message and leaves the login screen open, so the
		// same screen then takes the right one.
		AccountSteps.waitForToast(host, R.string.code_102);

		AccountSteps.login(host, "dad@example.com", "secret1");
		host.current(MainActivity.class);
		// The child list arrives after login, so the test waits for it before checking the first
		// child's name.
		host.waitFor("the baby list", () -> KzyApplication.getInstance().childrenInfoBean != null);
		assertEquals("Lily", KzyApplication.getInstance().childrenInfoBean.getName());
		assertEquals(View.VISIBLE, host.view(R.id.relativeLayout_center).getVisibility());
		assertEquals("dad@example.com", host.text(R.id.usercenter_username));
		assertTrue(host.view(R.id.login_register).getVisibility() != View.VISIBLE);
		// Login also signs in to the chat service as the chat user the server keeps for that
		// account.
		assertEquals(host.server.accounts.find("dad@example.com").easeUser, EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void loginByPhoneFromTheCarePlaceholderShowsTheCareRecords() throws Exception {
		AppHost host = startWithAccount("13800138000");
		host.click(R.id.main_tab_care);
		// Tabs share view ids, so the button is found through the visible placeholder fragment of
		// that class.
		AccountSteps.click(host, LoginFragment.class, R.id.login_register_button);
		AccountSteps.login(host, "13800138000", "secret1");
		host.current(MainActivity.class);
		// After login the placeholder gives way to the care fragment.
		assertNotNull(AccountSteps.fragment(host, CareFragment.class));
	}

	@Test
	public void loginFromTheChatPlaceholderShowsTheChat() throws Exception {
		AppHost host = startWithAccount("dad@example.com");
		host.click(R.id.main_tab_movement);
		AccountSteps.click(host, MovmentLoginFragment.class, R.id.login_register_button);
		AccountSteps.login(host, "dad@example.com", "secret1");
		host.current(MainActivity.class);
		assertNotNull(AccountSteps.fragment(host, MovementFragment.class));
	}
}
