/*
 * Checks the About screen's firmware-upgrade offer by comparing the connected thermometer's
 * reported revision with the bundled 5.0.18. Before each test, settings are reset and a logged-in
 * host connects a powered-on thermometer from the Temperature tab, then opens the Me tab.
 * openAbout sets the revision the thermometer reports before opening About. An older revision
 * copies the firmware out and opens the update screen. A same or newer revision, or no connection,
 * only shows a toast.
 */
package com.valredor.thermometer.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.bluetooth.BluetoothLeService;
import com.valredor.thermometer.usercenter.ConcerActivity;
import com.valredor.thermometer.util.SpUtil;

import java.io.File;

import no.nordicsemi.android.nrftoolbox.dfu.DfuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Thermometer;

/** Issue 12, job 2: firmware upgrade of the connected thermometer when its revision is older than the bundled 5.0.18. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
	private AppHost host;
	private Thermometer thermometer;

	@Before
	public void connect() throws Exception {
		// Reset first so stored settings from an earlier test do not carry into this app start.
		SpUtil.resetDefaultValue(RuntimeEnvironment.getApplication());
		host = AppHost.startLoggedIn("mum@example.com", "Tom");
		shadowOf(BluetoothLeService.mBluetoothAdapter).setEnabled(true);
		thermometer = new Thermometer(host.current());
		thermometer.powerOn();
		host.click(R.id.temperature_frag_circle_layout);
		// Advances the clock past the scan so the device list is filled before its first row is
		// tapped.
		host.advance(2100);
		ListView list = (ListView) host.view(R.id.scan_device_listview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		host.advance(1000);
		host.click(R.id.main_tab_me);
	}

	private void openAbout(String revision) throws Exception {
		// Set before opening About because the screen reads the revision when it opens to decide
		// on the flag.
		thermometer.setFirmwareRevision(revision);
		host.click(R.id.fragment_usecenter_version_button);
		host.advance(500);
		host.current(ConcerActivity.class);
	}

	@Test
	public void olderRevisionCopiesTheFirmwareAndOpensTheUpdateScreen() throws Exception {
		// 5.0.9 counts as older than 5.0.18 because the parts compare as numbers, 9 < 18, though
		// as text it would sort after.
		openAbout("5.0.9");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "kzy/firmware/application.hex").exists());
		assertEquals(View.VISIBLE, host.view(R.id.tv_fw_upgrade_flag).getVisibility());
		host.click(R.id.concer_fw_upgrade);
		host.current(DfuActivity.class);
		// Opening the update screen drops the connection and sets the application's DFU flag.
		assertFalse(thermometer.isConnected());
		assertTrue(KzyApplication.getInstance().mIsDFU);
		// After 1.6 s the update screen has returned to About, with the flag hidden and DFU mode
		// off again.
		host.advance(1600);
		host.current(ConcerActivity.class);
		assertEquals(View.GONE, host.view(R.id.tv_fw_upgrade_flag).getVisibility());
		assertFalse(KzyApplication.getInstance().mIsDFU);
	}

	@Test
	public void sameOrNewerRevisionOrNoConnectionHasNothingToDo() throws Exception {
		// 5.0.18 equals the bundled revision and 5.1.0 is newer, so neither shows the flag.
		for (String revision : new String[] { "5.0.18", "5.1.0" }) {
			openAbout(revision);
			assertEquals(View.GONE, host.view(R.id.tv_fw_upgrade_flag).getVisibility());
			host.click(R.id.concer_fw_upgrade);
			host.current(ConcerActivity.class);
			assertEquals(host.current().getString(R.string.user_center_download_apk_no_new_version), ShadowToast.getTextOfLatestToast());
			host.current().finish();
			host.idle();
		}
		// With the thermometer disconnected, even an old revision only toasts that no device is
		// connected.
		host.current(MainActivity.class).disConnect();
		host.advance(500);
		openAbout("5.0.9");
		host.click(R.id.concer_fw_upgrade);
		host.current(ConcerActivity.class);
		assertEquals(host.current().getString(R.string.device_now_unconnected_text), ShadowToast.getTextOfLatestToast());
	}
}
