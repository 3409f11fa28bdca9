package com.valredor.thermometer.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.TextView;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.bluetooth.BluetoothLeService;
import com.valredor.thermometer.util.HomeModelFeverWarn;
import com.valredor.thermometer.util.LowFeverWarn;
import com.valredor.thermometer.util.SpUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.Thermometer;

/** Issue 6: the fever alarm, the fever-subsided alert and the room alert, raised by readings from the thermometer. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private AppHost host;
	private MainActivity main;
	private Thermometer thermometer;
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(LowFeverWarn.class, "mFeverWarn", null);
		ReflectionHelpers.setStaticField(HomeModelFeverWarn.class, "mFeverWarn", null);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.fever_alarm)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		SpUtil.resetDefaultValue(app); // as the guide does on the first run
		SpUtil.resetDefaultTempValue(app);
		SpUtil.saveFloatSP(app, SpUtil.KZY_SHARE_RING_HIGHEST_TEMP_VALUE, 38.0f);
		host = AppHost.startLoggedIn("mum@example.com", "Tom");
		main = host.current(MainActivity.class);
		shadowOf(BluetoothLeService.mBluetoothAdapter).setEnabled(true);
		thermometer = new Thermometer(main);
		thermometer.powerOn();
		host.click(R.id.temperature_frag_circle_layout);
		run(2100);
		ListView list = (ListView) host.view(R.id.scan_device_listview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		host.idle();
		run(1000);
	}

	private void run(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.idle();
	}

	private void reading(float celsius) throws Exception {
		thermometer.give(0, 0, celsius);
		run(2100);
	}

	private Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.fever_alert_message)).getText().toString();
	}

	private boolean vibrating() {
		return shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	@Test
	public void feverAlarmRingsOnceWithinTheInterval() throws Exception {
		reading(37.5f);
		assertNull(dialog());
		assertTrue(players.isEmpty());
		reading(38.6f);
		Dialog alarm = dialog();
		assertEquals(main.getString(R.string.fever_high_alert_dialog_text), message(alarm));
		assertTrue(players.get(0).isPlaying());
		assertTrue(vibrating());
		alarm.findViewById(R.id.fever_alert_finish_btn).performClick();
		assertNull(dialog());
		assertFalse(players.get(0).isPlaying());

		reading(38.8f);
		assertNull(dialog());
		assertEquals(1, players.size());
	}
}
