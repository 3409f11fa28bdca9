/*
 * Drives the app-update flow from the About screen end to end through AppHost. Each test sets the
 * newest version on the host's server, and sometimes the file URL or the minimum build, then
 * follows the download screen to the installer, to a failure or to the forced path. openAbout
 * creates a logged-in host only on first use, so a loop can reopen About in the same running app.
 * download waits for either outcome, so each test asserts which one happened.
 */
package com.valredor.thermometer.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.UpdateActivity;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.usercenter.ConcerActivity;
import com.valredor.thermometer.usercenter.DownloadActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 12, job 1: check for an app update, download it and hand it to the installer; the forced path. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	private AppHost host;

	private void openAbout(String newestVersion) throws Exception {
		// The host is created once per test, so later calls only change the newest version and
		// reopen About.
		if (host == null) {
			host = AppHost.startLoggedIn("mum@example.com", "Tom");
			host.click(R.id.main_tab_me);
		}
		// Set before the click because the About screen checks the version as it opens; the flag
		// is asserted straight after.
		host.server.versions.newestVersion = newestVersion;
		host.click(R.id.fragment_usecenter_version_button);
		host.current(ConcerActivity.class);
	}

	private void download() throws Exception {
		host.current(DownloadActivity.class);
		host.click(R.id.button_start);
		// The wait ends on success, when the start button is hidden, or on failure, when the label
		// shows the failed status. That way a failed download does not time out.
		host.waitFor("the download", () -> host.view(R.id.button_start).getVisibility() == View.GONE
				|| host.text(R.id.label).equals(host.current().getString(R.string.user_center_download_apk_download_status_failed)));
	}

	@Test
	public void newerVersionIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
		// 342 is newer than the installed 3.4.1, so the upgrade flag shows.
		openAbout("342");
		assertEquals(View.VISIBLE, host.view(R.id.tv_upgrade_flag).getVisibility());
		host.click(R.id.concer_check_update);
		download();
		// The served file is 64 KB, so the progress ends at 64 / 64 KB 100% and the saved file
		// holds 64 × 1024 bytes.
		assertEquals("64 / 64 KB 100%", host.text(R.id.tv_progress));
		File apk = new File(Environment.getExternalStorageDirectory(), "kzy/app_download/BabyT.apk");
		assertEquals(64 * 1024, apk.length());
		host.click(R.id.button_upgrade);
		host.waitFor("the installer", () -> !host.external.isEmpty());
		Intent install = host.external.get(0).intent;
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void sameOrOlderServerVersionSaysTheAppIsCurrent() throws Exception {
		// 341 equals the installed build and 340 is older; neither shows the flag, and the tap
		// only toasts that there is no new version.
		for (String version : new String[] { "341", "340" }) {
			openAbout(version);
			assertEquals(View.GONE, host.view(R.id.tv_upgrade_flag).getVisibility());
			host.click(R.id.concer_check_update);
			host.current(ConcerActivity.class);
			assertEquals(host.current().getString(R.string.user_center_download_apk_no_new_version), ShadowToast.getTextOfLatestToast());
			host.current().finish();
			host.idle();
		}
	}

	@Test
	public void aMissingFileFailsTheDownloadAndOffersRetry() throws Exception {
		host = AppHost.startLoggedIn("mum@example.com", "Tom");
		// Pointing the newest URL at a file the server lacks makes the download fail.
		host.server.versions.newestUrl = host.server.versions.newestUrl.replace("BabyT.apk", "gone.apk");
		host.click(R.id.main_tab_me);
		openAbout("342");
		host.click(R.id.concer_check_update);
		download();
		assertEquals(host.current().getString(R.string.user_center_download_apk_retry), host.text(R.id.button_start));
		assertTrue(host.view(R.id.button_start).isEnabled());
		assertEquals(View.GONE, host.view(R.id.button_upgrade).getVisibility());

		// the file cannot be written: a file stands where the download folder goes
		host.server.versions.newestUrl = host.server.versions.newestUrl.replace("gone.apk", "BabyT.apk");
		// A plain file where the download folder belongs stops the folder from being made, so the
		// write fails though the URL is valid again.
		new File(Environment.getExternalStorageDirectory(), "kzy").mkdirs();
		new File(Environment.getExternalStorageDirectory(), "kzy/app_download").createNewFile();
		// Two finishes close the download screen and then About, which leaves the Me tab for
		// openAbout.
		host.current().finish();
		host.idle();
		host.current().finish();
		host.idle();
		openAbout("342");
		host.click(R.id.concer_check_update);
		download();
		assertEquals(host.current().getString(R.string.user_center_download_apk_retry), host.text(R.id.button_start));
	}

	@Test
	public void serverCode220ForcesTheUpdate() throws Exception {
		host = AppHost.bare();
		// A minimum build of 342, above the installed one, makes the launch open the update
		// screen; a bare host lets this be set before launch.
		host.server.versions.minimumBuild = 342;
		host.server.versions.newestVersion = "342";
		host.launchApp();
		host.waitFor("the update dialog", () -> host.current() instanceof UpdateActivity);
		host.click(R.id.baby_sure_btn);
		host.waitFor("the download screen", () -> host.current() instanceof DownloadActivity);
		download();
		assertEquals(View.VISIBLE, host.view(R.id.button_upgrade).getVisibility());
	}
}
