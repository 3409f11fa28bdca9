/*
 * Covers the About, feedback and shop pages reached from the Me tab; each test starts logged in on
 * that tab. page reads the URL a web view last loaded and opens it as an asset, so a URL naming no
 * bundled asset fails the test. back finishes the top activity and lets the looper run. Feedback
 * is checked on the server side. The shop page is checked by its URL and by the query the app sent
 * to get it.
 */
package com.valredor.thermometer.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.usercenter.ConcerActivity;
import com.valredor.thermometer.usercenter.CopyrightActivity;
import com.valredor.thermometer.usercenter.FeedbackActivity;
import com.valredor.thermometer.usercenter.GuideLinesActivity;
import com.valredor.thermometer.usercenter.MallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 12, jobs 3–5: the About screen and its pages, feedback, the shop page. */
@RunWith(RobolectricTestRunner.class)
public class MePagesTest {
	private AppHost host;

	@Before
	public void start() throws Exception {
		host = AppHost.startLoggedIn("mum@example.com", "Tom");
		host.click(R.id.main_tab_me);
	}

	private String page(int webViewId) throws Exception {
		// Robolectric's web view does not render; its shadow records the URL it was asked to load.
		String url = shadowOf((WebView) host.view(webViewId)).getLastLoadedUrl();
		// Stripping the asset prefix leaves an asset path; open throws if that asset is absent,
		// and the stream is closed at once.
		host.current().getAssets().open(url.replace("file:///android_asset/", "")).close();
		return url;
	}

	private void back() throws Exception {
		host.current().finish();
		host.idle();
	}

	@Test
	public void aboutShowsTheVersionAndOpensGuidelinesAndCopyright() throws Exception {
		host.click(R.id.fragment_usecenter_version_button);
		// The title joins the app name and the version name, 3.4.1.
		assertEquals(host.current().getString(R.string.app_name) + " 3.4.1", host.text(R.id.app_version));
		host.click(R.id.concer_guidelines);
		host.current(GuideLinesActivity.class);
		assertEquals("file:///android_asset/html/guidelines-en.htm", page(R.id.webView1));
		back();
		host.click(R.id.concer_copyright);
		host.current(CopyrightActivity.class);
		assertEquals("file:///android_asset/html/copyright-en.htm", page(R.id.webView1));
		back();
		host.current(ConcerActivity.class);
	}

	@Test
	public void feedbackIsKeptByTheServerAndAnEmptyOneRefused() throws Exception {
		host.click(R.id.fragment_usecenter_feedback_button);
		// Spaces alone count as empty: a toast refuses the text, nothing reaches the server, and
		// the screen stays open.
		host.type(R.id.et_feedback, "  ");
		host.click(R.id.activity_title_right_tv);
		assertEquals(host.current().getString(R.string.feedback_submit_failed_feedback_is_null), ShadowToast.getTextOfLatestToast());
		assertTrue(host.server.feedbacks.list.isEmpty());
		host.current(FeedbackActivity.class);

		host.type(R.id.et_feedback, "The alarm is too quiet");
		host.click(R.id.activity_title_right_tv);
		// Accepted feedback closes the screen; the server then holds one entry with the text and
		// the logged-in user's id as a string.
		host.waitFor("the screen to close", () -> host.current() instanceof MainActivity);
		assertEquals(1, host.server.feedbacks.list.size());
		assertEquals("The alarm is too quiet", host.server.feedbacks.list.get(0).message);
		assertEquals(String.valueOf(KzyApplication.getInstance().userInfo.getMid()), host.server.feedbacks.list.get(0).userid);
		assertEquals(host.current().getString(R.string.feedback_submit_successful), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopOpensTheServersPageOrTheFallback() throws Exception {
		host.click(R.id.fragment_usecenter_mall_button);
		host.current(MallActivity.class);
		host.waitFor("the page", () -> shadowOf((WebView) host.view(R.id.mall_webview)).getLastLoadedUrl() != null);
		assertEquals(host.server.feedbacks.mallUrl, shadowOf((WebView) host.view(R.id.mall_webview)).getLastLoadedUrl());
		// The app asks the server for the shop link with the account but without the password.
		assertEquals("mum@example.com", host.server.feedbacks.ecodeQuery.get("account"));
		assertFalse(host.server.feedbacks.ecodeQuery.containsKey("pwd"));
		back();
		// With no link from the server, the app falls back to a fixed shop address.
		host.server.feedbacks.mallUrl = null;
		host.click(R.id.fragment_usecenter_mall_button);
		host.waitFor("the page", () -> shadowOf((WebView) host.view(R.id.mall_webview)).getLastLoadedUrl() != null);
		assertEquals("http://www.shop.example", shadowOf((WebView) host.view(R.id.mall_webview)).getLastLoadedUrl());
	}
}
