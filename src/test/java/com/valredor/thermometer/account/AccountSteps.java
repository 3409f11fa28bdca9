package com.valredor.thermometer.account;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.GuideActivity;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.usercenter.UserLoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: the start up to the tabs, views of one fragment, login, toasts. */
final class AccountSteps {

	/** The README's start: splash, the first-run guide, then the tabs. */
	static AppHost startToMain() throws Exception {
		AppHost host = AppHost.start();
		host.advance(2100);
		if (host.current() instanceof GuideActivity) {
			ViewGroup dots = (ViewGroup) host.view(R.id.l_layout);
			dots.getChildAt(((ViewGroup) host.view(R.id.scroll_layout)).getChildCount() - 1).performClick();
			host.advance(1000);
			host.click(R.id.start);
		}
		host.current(MainActivity.class);
		return host;
	}

	/** The shown fragment of that class on the activity on top (tabs share view ids). */
	static Fragment fragment(AppHost host, Class<? extends Fragment> cls) {
		for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f) && f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	static View view(AppHost host, Class<? extends Fragment> cls, int id) {
		return fragment(host, cls).getView().findViewById(id);
	}

	static void type(AppHost host, Class<? extends Fragment> cls, int id, String text) throws Exception {
		((TextView) view(host, cls, id)).setText(text);
	}

	static void click(AppHost host, Class<? extends Fragment> cls, int id) throws Exception {
		view(host, cls, id).performClick();
		host.idle();
	}

	/** Types account and password on the login screen and taps login; waits until the screen closes. */
	static void login(AppHost host, String account, String pwd) throws Exception {
		host.current(UserLoginActivity.class);
		host.type(R.id.account_input, account);
		host.type(R.id.password_input, pwd);
		host.click(R.id.login_btn);
		host.waitFor("the login screen to close", () -> !(host.current() instanceof UserLoginActivity));
	}

	/** Waits for a toast with that text, then forgets the toasts shown so far. */
	static void waitForToast(AppHost host, int text) throws Exception {
		String expected = RuntimeEnvironment.getApplication().getString(text);
		host.waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}
}
