/*
 * Tests password recovery by phone and by email, the refusals recovery makes, a password change
 * while logged in, and logout on a stale token. openForgetPassword creates an account holding the
 * MD5 of secret1, then walks from the Me tab through login to the recovery screen. resetWithCode
 * fills the code and the new password on one tab's fragment and submits them. The code sent by SMS
 * or mail is read back from the server. Each outcome is checked both in the app and in the hash
 * the server holds.
 */
package com.valredor.thermometer.account;

import static com.valredor.thermometer.account.AccountSteps.click;
import static com.valredor.thermometer.account.AccountSteps.type;
import static com.valredor.thermometer.account.AccountSteps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.usercenter.ForgetPasswordActivity;
import com.valredor.thermometer.usercenter.ForgetPasswordEmailFragment;
import com.valredor.thermometer.usercenter.ForgetPasswordPhoneFragment;
import com.valredor.thermometer.usercenter.UserCenterInformationActivity;
import com.valredor.thermometer.usercenter.UserLoginActivity;
import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	/** An account with password secret1, and the app on the forgot-password screen. */
	private static AppHost openForgetPassword(String account) throws Exception {
		AppHost host = AccountSteps.startToMain();
		host.server.accounts.create(account, Constants.encodeMD5("secret1"), account.contains("@") ? "2" : "1");
		host.click(R.id.main_tab_me);
		host.click(R.id.login_register);
		host.click(R.id.user_login_forget_pwd_btn);
		host.current(ForgetPasswordActivity.class);
		return host;
	}

	/**
	 * The bound lets the email fragment's class be passed here, which compiles only because it
	 * extends the phone fragment.
	 */
	private static void resetWithCode(AppHost host, Class<? extends ForgetPasswordPhoneFragment> tab, String code, String pwd) throws Exception {
		type(host, tab, R.id.code_input, code);
		type(host, tab, R.id.password, pwd);
		click(host, tab, R.id.forget_pwd_submit_btn);
	}

	@Test
	public void recoverByPhoneThenTheNewPasswordLogsIn() throws Exception {
		AppHost host = openForgetPassword("13800138000");
		type(host, ForgetPasswordPhoneFragment.class, R.id.user_account, "13800138000");
		click(host, ForgetPasswordPhoneFragment.class, R.id.get_code_btn);
		// The code is sent asynchronously, so the test waits until the server records an SMS for
		// the number and then uses that code.
		host.waitFor("the SMS", () -> host.server.accounts.sms("13800138000") != null);
		resetWithCode(host, ForgetPasswordPhoneFragment.class, host.server.accounts.sms("13800138000"), "newpass");
		// A successful reset returns to the login screen, where the new password must then work.
		host.waitFor("back on the login screen", () -> host.current() instanceof UserLoginActivity);

		AccountSteps.login(host, "13800138000", "newpass");
		host.current(MainActivity.class);
		assertEquals("13800138000", KzyApplication.getInstance().userInfo.getAccount());
	}

	@Test
	public void recoverByEmailThenTheNewPasswordLogsIn() throws Exception {
		AppHost host = openForgetPassword("mum@example.com");
		// The email radio button shows the email fragment, whose fields reuse the phone fragment's
		// ids.
		host.click(R.id.register_email_radiobtn);
		type(host, ForgetPasswordEmailFragment.class, R.id.user_account, "mum@example.com");
		click(host, ForgetPasswordEmailFragment.class, R.id.get_code_btn);
		host.waitFor("the mail", () -> host.server.accounts.mail("mum@example.com") != null);
		resetWithCode(host, ForgetPasswordEmailFragment.class, host.server.accounts.mail("mum@example.com"), "newpass");
		host.waitFor("back on the login screen", () -> host.current() instanceof UserLoginActivity);

		AccountSteps.login(host, "mum@example.com", "newpass");
		host.current(MainActivity.class);
		assertEquals("mum@example.com", KzyApplication.getInstance().userInfo.getAccount());
	}

	@Test
	public void recoveryRefusesUnknownAccountMalformedAccountWrongCodeAndShortPassword() throws Exception {
		AppHost host = openForgetPassword("mum@example.com");
		host.click(R.id.register_email_radiobtn);
		// An address with nothing after its domain name fails the format check and toasts that the
		// account is not allowed.
		type(host, ForgetPasswordEmailFragment.class, R.id.user_account, "mum@example");
		click(host, ForgetPasswordEmailFragment.class, R.id.get_code_btn);
		waitForToast(host, R.string.reg_input_user_account_not_allowed);
		type(host, ForgetPasswordEmailFragment.class, R.id.user_account, "nobody@example.com");
		click(host, ForgetPasswordEmailFragment.class, R.id.get_code_btn);
		// A well-formed but unknown address gets the code_107 message, and no mail is recorded for
		// it.
		waitForToast(host, R.string.code_107);
		assertNull(host.server.accounts.mail("nobody@example.com"));

		type(host, ForgetPasswordEmailFragment.class, R.id.user_account, "mum@example.com");
		click(host, ForgetPasswordEmailFragment.class, R.id.get_code_btn);
		host.waitFor("the mail", () -> host.server.accounts.mail("mum@example.com") != null);
		String code = host.server.accounts.mail("mum@example.com");
		// The five-character 12345 is refused for its length even with the right code.
		resetWithCode(host, ForgetPasswordEmailFragment.class, code, "12345");
		waitForToast(host, R.string.reg_input_user_pwd_length_not_allowed);
		// Picks a code sure to differ from the one sent: 111111 if the mail carried 000000, else
		// 000000.
		resetWithCode(host, ForgetPasswordEmailFragment.class, code.equals("000000") ? "111111" : "000000", "newpass");
		waitForToast(host, R.string.code_106);
		// After every refusal the server still holds the hash of secret1.
		assertEquals(Constants.encodeMD5("secret1"), host.server.accounts.find("mum@example.com").pwd);
	}

	/** Logged in as mum@example.com (password 123456), on the account screen. */
	private static AppHost openMyAccount() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Lily");
		host.click(R.id.main_tab_me);
		host.click(R.id.usercenter_information);
		host.current(UserCenterInformationActivity.class);
		return host;
	}

	/**
	 * The new password is typed twice and matches, so only the old password can fail the check.
	 */
	private static void changePassword(AppHost host, String old, String pwd) throws Exception {
		host.type(R.id.old_pwd_clearedittext, old);
		host.type(R.id.new_pwd_clearedittext, pwd);
		host.type(R.id.new_pwd_again_clearedittext, pwd);
		host.click(R.id.activity_title_right_tv);
	}

	@Test
	public void changePasswordChecksTheOldOneFirst() throws Exception {
		AppHost host = openMyAccount();
		host.click(R.id.modify_pwd);
		changePassword(host, "654321", "newpass");
		// A wrong old password shows input_pwd_failure, and the server keeps the hash of 123456.
		waitForToast(host, R.string.input_pwd_failure);
		assertEquals(Constants.encodeMD5("123456"), host.server.accounts.find("mum@example.com").pwd);

		changePassword(host, "123456", "newpass");
		host.waitFor("back on the account screen", () -> host.current() instanceof UserCenterInformationActivity);
		assertEquals(Constants.encodeMD5("newpass"), host.server.accounts.find("mum@example.com").pwd);
		// The new hash is saved in the app's preferences as well as on the server.
		assertEquals(Constants.encodeMD5("newpass"), SpUtil.getSp(host.current(), "password"));
		// the shop signs in with the new password
		host.click(R.id.activity_title_left_tv);
		// The shop is opened again after the change, so its link is requested with the new stored
		// hash.
		host.click(R.id.fragment_usecenter_mall_button);
		WebView shop = (WebView) host.view(R.id.mall_webview);
		host.waitFor("the shop page", () -> shadowOf(shop).getLastLoadedUrl() != null);
		assertEquals(host.server.feedbacks.mallUrl, shadowOf(shop).getLastLoadedUrl());
	}

	@Test
	public void anExpiredTokenLogsOutAndOpensTheLoginScreen() throws Exception {
		AppHost host = openMyAccount();
		// Issuing a new token on the server leaves the one the app holds stale, so the app's next
		// request is refused.
		host.server.accounts.newToken(host.server.accounts.find("mum@example.com"));
		host.click(R.id.modify_nickname);
		host.type(R.id.change_values_clearedittext, "Mummy");
		host.click(R.id.activity_title_right_tv);
		host.waitFor("the login screen", () -> host.current() instanceof UserLoginActivity);
		assertFalse(KzyApplication.getInstance().isLogin);
		// The refused change leaves the nickname empty on the server; the app logs out and clears
		// its saved password.
		assertEquals("", host.server.accounts.find("mum@example.com").nickName);
		assertEquals("", SpUtil.getSp(host.current(), "password"));
	}
}
