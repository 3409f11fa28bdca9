/*
 * Tests of third-party sign-in from the Me tab's login screen. The user each platform signs in is
 * taken from system properties, which set() writes and records so clearSettings can remove them
 * after every test. startToMain goes through the opening screen and guide, loginScreen opens the
 * login activity, and signIn taps a platform button and checks the tab and the server's account
 * record. Further tests cover cancelled and refused sign-ins, signing the same id in again, a
 * Weibo share after logout and WeChat share results.
 */
package com.valredor.thermometer.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.GuideActivity;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.ble.android.wxapi.WXEntryActivity;
import com.valredor.thermometer.net.SinaLoginShare;
import com.valredor.thermometer.usercenter.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

	/**
	 * System properties last for the whole JVM, so every key set here is cleared after each test
	 * to keep it out of later tests.
	 */
	private final List<String> settings = new ArrayList<>();

	/** The SDK stand-ins' settings: the user each platform signs in. */
	private void set(String key, String value) {
		settings.add(key);
		System.setProperty(key, value);
	}

	@After
	public void clearSettings() {
		for (String key : settings) {
			System.clearProperty(key);
		}
	}

	/** The README's start (splash, first-run guide) up to the tabs. */
	private static AppHost startToMain() throws Exception {
		AppHost host = AppHost.start();
		host.advance(2100);
		// The guide only appears on a first run; clicking the last dot jumps to the last page,
		// where start is shown.
		if (host.current() instanceof GuideActivity) {
			ViewGroup dots = (ViewGroup) host.view(R.id.l_layout);
			dots.getChildAt(((ViewGroup) host.view(R.id.scroll_layout)).getChildCount() - 1).performClick();
			host.advance(1000);
			host.click(R.id.start);
		}
		return host;
	}

	private static AppHost loginScreen() throws Exception {
		AppHost host = startToMain();
		host.click(R.id.main_tab_me);
		host.click(R.id.login_register);
		host.current(UserLoginActivity.class);
		return host;
	}

	/** Taps the platform's button on the Me tab's login screen and checks the tab then shows that user. */
	private static void signIn(AppHost host, int button, String openId, String nickName) throws Exception {
		host.click(button);
		// Sign-in finishes after the server replies, so this waits for the login screen to close
		// before checking the tabs.
		host.waitFor("the login screen to close", () -> !(host.current() instanceof UserLoginActivity));
		host.current(MainActivity.class);
		assertTrue(KzyApplication.getInstance().isLogin);
		assertEquals(View.VISIBLE, host.view(R.id.relativeLayout_center).getVisibility());
		assertEquals(nickName, host.text(R.id.usercenter_username));
		// Not VISIBLE allows either GONE or INVISIBLE.
		assertNotEquals(View.VISIBLE, host.view(R.id.login_register).getVisibility());
		Accounts.Account a = host.server.accounts.find(openId);
		// Each account made by a third-party sign-in is expected to have type "3" and the same mid
		// the app now holds.
		assertEquals("3", a.type);
		assertEquals(a.mid, KzyApplication.getInstance().userInfo.getMid());
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void signInWithQQ() throws Exception {
		set("stub.qq.openid", "QQ5F3A");
		set("stub.qq.nickname", "Little Bear");
		signIn(loginScreen(), R.id.user_login_qq_btn, "QQ5F3A", "Little Bear");
		assertEquals(string(R.string.login_success_by_qq), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInWithWeibo() throws Exception {
		set("stub.weibo.uid", "2010917");
		set("stub.weibo.username", "Weibo Mum");
		signIn(loginScreen(), R.id.user_login_sina_btn, "2010917", "Weibo Mum");
	}

	@Test
	public void aWeiboShareAfterLoggingOutIsNotPosted() throws Exception {
		set("stub.weibo.uid", "2010917");
		AppHost host = startToMain();
		SinaLoginShare sina = new SinaLoginShare(host.current());
		List<String> posted = new ArrayList<>();
		// An empty callback is enough: only the authorisation matters for the shares that follow.
		sina.startSinaAuth((values, token) -> { });
		host.idle();
		sina.shareToWeibo("first", status -> posted.add(status.text));
		host.idle();
		// After loginOut the second share must not post, so only "first" is in the list.
		sina.loginOut();
		sina.shareToWeibo("second", status -> posted.add(status.text));
		host.idle();
		assertEquals(List.of("first"), posted);
	}

	@Test
	public void signInWithFacebook() throws Exception {
		set("stub.facebook.userid", "100042");
		set("stub.facebook.username", "Tom Smith");
		AppHost host = loginScreen();
		signIn(host, R.id.user_login_facebook_btn, "100042", "Tom Smith");
		NotificationManager nm = (NotificationManager) host.current().getSystemService(Context.NOTIFICATION_SERVICE);
		// "android.text" is the key that Notification.EXTRA_TEXT holds.
		assertEquals("Auth successfully", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
	}

	@Test
	public void signInWithTwitter() throws Exception {
		set("stub.twitter.userid", "77123");
		set("stub.twitter.username", "tweety");
		signIn(loginScreen(), R.id.user_login_twitter_btn, "77123", "tweety");
	}

	@Test
	public void cancelledSignInsLeaveTheAppLoggedOut() throws Exception {
		AppHost host = loginScreen();
		// No properties are set, so these two buttons report a cancel; the toasts are reset each
		// time so the text read comes from this click.
		for (int button : new int[] { R.id.user_login_qq_btn, R.id.user_login_sina_btn }) {
			ShadowToast.reset();
			host.click(button);
			assertEquals(string(R.string.login_already_cancel_by_user), ShadowToast.getTextOfLatestToast());
		}
		// These two leave no toast to check; it is enough that the login screen stays open and
		// nobody is logged in.
		host.click(R.id.user_login_facebook_btn);
		host.click(R.id.user_login_twitter_btn);
		host.current(UserLoginActivity.class);
		assertFalse(KzyApplication.getInstance().isLogin);
	}

	@Test
	public void aSignInTheServerRefusesShowsItsMessage() throws Exception {
		set("stub.twitter.userid", "");
		AppHost host = loginScreen();
		host.click(R.id.user_login_twitter_btn);
		String expected = string(R.string.code_400);
		host.waitFor("the server's answer", () -> expected.equals(ShadowToast.getTextOfLatestToast()));
		host.current(UserLoginActivity.class);
		assertFalse(KzyApplication.getInstance().isLogin);
	}

	@Test
	public void theSameOpenIdSigningInAgainIsTheSameAccount() throws Exception {
		set("stub.qq.openid", "QQ5F3A");
		set("stub.qq.nickname", "Little Bear");
		AppHost host = loginScreen();
		signIn(host, R.id.user_login_qq_btn, "QQ5F3A", "Little Bear");
		int mid = KzyApplication.getInstance().userInfo.getMid();
		String token = KzyApplication.getInstance().userInfo.getTokenId();
		host.click(R.id.usercenter_information);
		host.click(R.id.logout);
		host.waitFor("back on the tabs", () -> host.current() instanceof MainActivity);
		assertFalse(KzyApplication.getInstance().isLogin);

		set("stub.qq.nickname", "Big Bear");
		host.click(R.id.login_register);
		signIn(host, R.id.user_login_qq_btn, "QQ5F3A", "Little Bear");
		assertEquals(mid, KzyApplication.getInstance().userInfo.getMid());
		assertNotEquals(token, KzyApplication.getInstance().userInfo.getTokenId());
	}

	@Test
	public void weChatAnswerShowsTheShareResult() throws Exception {
		AppHost host = startToMain();
		// Each pair is an error code and the string expected; -3 is none of the three named codes
		// and falls to share_unknow.
		int[][] answers = { { BaseResp.ErrCode.ERR_OK, R.string.share_success_by_weixin },
				{ BaseResp.ErrCode.ERR_USER_CANCEL, R.string.share_cancel_text },
				{ BaseResp.ErrCode.ERR_AUTH_DENIED, R.string.share_failed_by_weixin }, { -3, R.string.share_unknow } };
		for (int[] answer : answers) {
			// Each answer opens WXEntryActivity with the code as an extra; it shows a toast and
			// the app returns to MainActivity.
			host.launch(new Intent(host.current(), WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, answer[0]), null, -1);
			host.idle();
			assertEquals(string(answer[1]), ShadowToast.getTextOfLatestToast());
			host.current(MainActivity.class);
		}
	}
}
