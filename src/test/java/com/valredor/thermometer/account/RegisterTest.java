/*
 * Covers sign-up through the register screen against the fake server. Email and phone registration
 * each end back on the login screen with the new account filled in and the password stored as its
 * MD5. The refusals cover a taken email, malformed input, a short password, an unticked agreement
 * and a wrong SMS code. openRegister reaches the screen from the Me tab. The AccountSteps helpers
 * type and click inside a named fragment, because the email and phone forms share view ids such as
 * user_account and password.
 */
package com.valredor.thermometer.account;

import static com.valredor.thermometer.account.AccountSteps.click;
import static com.valredor.thermometer.account.AccountSteps.type;
import static com.valredor.thermometer.account.AccountSteps.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.usercenter.LicenseActivity;
import com.valredor.thermometer.usercenter.RegisterActivity;
import com.valredor.thermometer.usercenter.RegisterEmailFragment;
import com.valredor.thermometer.usercenter.RegisterPhoneFragment;
import com.valredor.thermometer.usercenter.UserLoginActivity;
import com.valredor.thermometer.util.Constants;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/** From the Me tab to the register screen (phone tab shown). */
	private static AppHost openRegister() throws Exception {
		// From the main tabs, the Me tab's login entry leads to the login screen, whose register
		// button opens RegisterActivity.
		AppHost host = AccountSteps.startToMain();
		host.click(R.id.main_tab_me);
		host.click(R.id.login_register);
		host.click(R.id.user_login_register_btn);
		host.current(RegisterActivity.class);
		return host;
	}

	/**
	 * Switches to the email tab every time, so it also works on a fresh register screen, which
	 * opens on the phone tab.
	 */
	private static void registerByEmail(AppHost host, String account, String pwd) throws Exception {
		host.click(R.id.register_email_radiobtn);
		type(host, RegisterEmailFragment.class, R.id.user_account, account);
		type(host, RegisterEmailFragment.class, R.id.password, pwd);
		click(host, RegisterEmailFragment.class, R.id.register);
	}

	@Test
	public void registerByEmailThenTheSameAccountAgainIsRefused() throws Exception {
		AppHost host = openRegister();
		host.click(R.id.register_email_radiobtn);
		// Recreating the activity checks that the email form still works after a configuration
		// change.
		host.current().recreate(); // the screen turns
		host.idle();
		TimeZone before = TimeZone.getDefault();
		TimeZone zone = TimeZone.getTimeZone("America/New_York");
		// Picks a zone whose summer time is in effect now: New York during its summer, otherwise
		// Sydney, whose summer falls in the other half of the year.
		if (!zone.inDaylightTime(new Date())) {
			zone = TimeZone.getTimeZone("Australia/Sydney");
		}
		// The default zone is restored in finally, so later tests keep the JVM's own zone even if
		// registering throws.
		TimeZone.setDefault(zone); // summer time in effect
		try {
			registerByEmail(host, "mum@example.com", "secret1");
		} finally {
			TimeZone.setDefault(before);
		}
		host.waitFor("back on the login screen", () -> host.current() instanceof UserLoginActivity);
		assertEquals("mum@example.com", host.text(R.id.account_input));
		assertEquals(Constants.encodeMD5("secret1"), host.server.accounts.find("mum@example.com").pwd);
		// Whole hours of the zone's current offset. For example, New York in summer gives
		// -14400000 / 3600000 = -4, expected as GMT-4, because a negative number carries its own
		// sign. Sydney in summer gives 11, expected as GMT+11.
		int hours = zone.getOffset(System.currentTimeMillis()) / 3600000;
		assertEquals((hours < 0 ? "GMT" : "GMT+") + hours, host.server.accounts.find("mum@example.com").timeZone);

		host.click(R.id.user_login_register_btn);
		// Registering the same email a second time is refused with the code 103 message. The
		// screen stays on registration, and the first password hash is left untouched.
		registerByEmail(host, "mum@example.com", "other12");
		waitForToast(host, R.string.code_103);
		host.current(RegisterActivity.class);
		assertEquals(Constants.encodeMD5("secret1"), host.server.accounts.find("mum@example.com").pwd);
	}

	@Test
	public void registerByPhoneWithTheSmsCode() throws Exception {
		AppHost host = openRegister();
		click(host, RegisterPhoneFragment.class, R.id.register_account_license_tv);
		host.current(LicenseActivity.class);
		host.click(R.id.activity_title_left_tv);
		host.current(RegisterActivity.class);
		type(host, RegisterPhoneFragment.class, R.id.user_account, "13800138000");
		click(host, RegisterPhoneFragment.class, R.id.get_code_btn);
		// The fake server records the code it sends, and the test types it as a user would read
		// it.
		host.waitFor("the SMS", () -> host.server.accounts.sms("13800138000") != null);
		type(host, RegisterPhoneFragment.class, R.id.code_input, host.server.accounts.sms("13800138000"));
		type(host, RegisterPhoneFragment.class, R.id.password, "secret1");
		click(host, RegisterPhoneFragment.class, R.id.register);
		host.waitFor("back on the login screen", () -> host.current() instanceof UserLoginActivity);
		assertEquals("13800138000", host.text(R.id.account_input));
		assertEquals(Constants.encodeMD5("secret1"), host.server.accounts.find("13800138000").pwd);
	}

	@Test
	public void emailFormRefusesEmptyOrMalformedAccountShortPasswordAndUntickedAgreement() throws Exception {
		AppHost host = openRegister();
		// Each bad submission must show its own message, in this order: an empty email, a
		// malformed email, a five-character password, then a valid form with the agreement
		// cleared. None of them may create the account.
		registerByEmail(host, "", "secret1");
		waitForToast(host, R.string.reg_input_user_email);
		registerByEmail(host, "mum@", "secret1");
		waitForToast(host, R.string.reg_input_user_email_not_allowed);
		registerByEmail(host, "mum@example.com", "12345");
		waitForToast(host, R.string.reg_input_user_pwd_length_not_allowed);
		((CheckBox) AccountSteps.view(host, RegisterEmailFragment.class, R.id.agree_ment)).setChecked(false);
		registerByEmail(host, "mum@example.com", "secret1");
		waitForToast(host, R.string.register_account_please_checked_license);
		assertNull(host.server.accounts.find("mum@example.com"));
	}

	@Test
	public void phoneFormRefusesMalformedNumberWrongCodeAndUntickedAgreement() throws Exception {
		AppHost host = openRegister();
		// A seven-digit number is refused before any code is requested, so the server never sends
		// an SMS to it.
		type(host, RegisterPhoneFragment.class, R.id.user_account, "1380013");
		click(host, RegisterPhoneFragment.class, R.id.get_code_btn);
		waitForToast(host, R.string.reg_input_user_phone_not_allowed);
		assertNull(host.server.accounts.sms("1380013"));

		type(host, RegisterPhoneFragment.class, R.id.user_account, "13800138000");
		click(host, RegisterPhoneFragment.class, R.id.get_code_btn);
		host.waitFor("the SMS", () -> host.server.accounts.sms("13800138000") != null);
		// Chooses a code that always differs from the one sent.
		String wrong = host.server.accounts.sms("13800138000").equals("000000") ? "111111" : "000000";
		type(host, RegisterPhoneFragment.class, R.id.code_input, wrong);
		type(host, RegisterPhoneFragment.class, R.id.password, "secret1");
		((CheckBox) AccountSteps.view(host, RegisterPhoneFragment.class, R.id.agree_ment)).setChecked(false);
		// With the agreement cleared, the licence message comes first even though the code is also
		// wrong. Once it is ticked, the wrong code gets the code 106 message.
		click(host, RegisterPhoneFragment.class, R.id.register);
		waitForToast(host, R.string.register_account_please_checked_license);
		((CheckBox) AccountSteps.view(host, RegisterPhoneFragment.class, R.id.agree_ment)).setChecked(true);
		click(host, RegisterPhoneFragment.class, R.id.register);
		waitForToast(host, R.string.code_106);
		assertNull(host.server.accounts.find("13800138000"));
	}
}
