/*
 * Checks that the settings screen stores each alert setting, shows it in the chosen unit and hands
 * it to the Temperature tab, and that reset restores the defaults. start resets the stored
 * defaults and logs in. choose answers a list dialog, and pick drives a two-wheel temperature
 * picker and reports what it opened on. Values are checked both as shown text and as floats stored
 * through SpUtil.
 */
package com.valredor.thermometer.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.temperature.TemperatureFragment;
import com.valredor.thermometer.usercenter.AppSettingActivity;
import com.valredor.thermometer.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Issue 6: the settings screen, from the Temperature tab's title in room mode and from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private AppHost host;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		// The mode is static, so it is set before the app starts.
		TemperatureFragment.mTempModel = TemperatureFragment.TEMPMODEL.REALTIMETEMPTEST;
		SpUtil.resetDefaultValue(RuntimeEnvironment.getApplication()); // as the guide does on the first run
		host = AppHost.startLoggedIn("mum@example.com", "Tom");
		main = host.current(MainActivity.class);
	}

	/** Picks an item of the list the row opened. */
	private void choose(int row, int item) throws Exception {
		host.click(row);
		// The shadow clicks the item as a tap on the dialog's list would, and idling lets the
		// choice be applied.
		shadowOf((AlertDialog) host.dialog()).clickOnItem(item);
		host.idle();
	}

	/** Opens the row's temperature picker, turns its wheels as a user would and presses OK; returns what it showed first. */
	private String pick(int row, int integral, int decimal) throws Exception {
		host.click(row);
		AlertDialog dialog = (AlertDialog) host.dialog();
		String shown = "";
		for (int[] wheel : new int[][] { { R.id.intpicker, integral }, { R.id.floatpicker, decimal } }) {
			NumberPicker picker = (NumberPicker) dialog.findViewById(wheel[0]);
			// Builds the opening value as integral.decimal, read before the wheels are turned; for
			// example, wheels on 99 and 5 give "99.5".
			shown += (shown.isEmpty() ? "" : ".") + picker.getValue();
			picker.setValue(wheel[1]);
			// setValue alone does not notify the listener, so the change is delivered by hand with
			// an old value of 0.
			shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, wheel[1]);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
		return shown;
	}

	private float stored(String key) {
		return SpUtil.getFloatSp(main, key);
	}

	@Test
	public void settingsAreKeptAndTheTemperatureTabFollowsTheUnit() throws Exception {
		host.click(R.id.changemodel);
		host.click(R.id.activity_title_right_tv);
		host.current(AppSettingActivity.class);
		// The default high-fever limit after the reset in start.
		assertEquals("37.5℃", host.text(R.id.setting_current_limit));

		choose(R.id.setting_select_unit, 1);
		assertEquals(1, SpUtil.getIntSp(main, SpUtil.KZY_SHARE_TEMP_UNIT));
		assertEquals("℉", ((TextView) main.findViewById(R.id.temperature_frag_tag_tv)).getText().toString());
		assertEquals(View.VISIBLE, host.view(R.id.setting_current_limit_F).getVisibility());
		// In Fahrenheit, the picker opens on 99.5, which is 37.5 ℃ converted. Picking 101.3 ℉
		// stores 38.5, since (101.3 − 32) × 5/9 = 38.5, and the Temperature tab's view receives
		// the same value.
		assertEquals("99.5", pick(R.id.temperature_select, 101, 3));
		assertEquals(38.5f, stored(SpUtil.KZY_SHARE_RING_HIGHEST_TEMP_VALUE), 0.001f);
		assertEquals("101.3℉", host.text(R.id.setting_current_limit_F));
		assertEquals(38.5f, (float) ReflectionHelpers.getField(main.findViewById(R.id.temperature_realtime_linelayout), "mAlertTempValue"), 0.001f);

		choose(R.id.setting_select_unit, 0);
		assertEquals("38.5", pick(R.id.temperature_select, 41, 0));
		assertEquals(39f, stored(SpUtil.KZY_SHARE_RING_HIGHEST_TEMP_VALUE), 0.001f);
		// Turning the alert off disables its way row, yet the way and interval chosen afterwards
		// are still kept.
		host.click(R.id.setting_check_alert);
		assertFalse(SpUtil.getBooleanSp(main, SpUtil.KZY_SHARE_RING_SWITCH));
		assertFalse(host.view(R.id.setting_select_alert_way).isEnabled());
		choose(R.id.setting_select_alert_way, 1);
		choose(R.id.setting_select_alert_space, 2);
		host.click(R.id.setting_check_alert_lowfever);
		pick(R.id.temperature_lowfever_select, 36, 5);
		pick(R.id.temperature_home_highfever_select, 30, 0);
		pick(R.id.temperature_home_lowfever_select, 18, 5);
		host.click(R.id.activity_title_left_tv);

		host.click(R.id.main_tab_me);
		host.click(R.id.fragment_usecenter_setting_button);
		host.current(AppSettingActivity.class);
		assertEquals("39.0℃", host.text(R.id.setting_current_limit));
		assertEquals("36.5℃", host.text(R.id.setting_lowfever_current_limit));
		assertEquals("30.0℃", host.text(R.id.temperature_home_highfever_current_limit));
		assertEquals("18.5℃", host.text(R.id.temperature_home_lowfever_current_limit));
		// The low room limit also shows in Fahrenheit: 18.5 × 9/5 + 32 = 65.3.
		assertEquals("65.3℉", host.text(R.id.temperature_home_lowfever_current_limit_F));
		assertEquals(main.getResources().getStringArray(R.array.select_alert_way)[1], host.text(R.id.setting_current_alert_way));
		assertEquals(main.getResources().getStringArray(R.array.select_alert_space)[2], host.text(R.id.setting_current_alert_space));
		assertTrue(SpUtil.getBooleanSpFalse(main, SpUtil.KZY_SHARE_LOWFEVER_RING_SWITCH));

		// Reset restores 37.5 and 36.0, and the room limits 35 and 20.
		host.click(R.id.reset_default_layout);
		assertEquals("37.5℃", host.text(R.id.setting_current_limit));
		assertEquals("36.0℃", host.text(R.id.setting_lowfever_current_limit));
		assertEquals(35f, stored(SpUtil.KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE), 0.001f);
		assertEquals(20f, stored(SpUtil.KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE), 0.001f);
	}

	@Test
	public void aPickerOpensOnTheStoredValueRoundedToATenth() throws Exception {
		// 20.96 opens as 21.0, the stored value rounded to a tenth; wheels 21 and 5 then store
		// 21.5.
		SpUtil.saveFloatSP(main, SpUtil.KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE, 20.96f);
		host.click(R.id.main_tab_me);
		host.click(R.id.fragment_usecenter_setting_button);
		assertEquals("21.0", pick(R.id.temperature_home_lowfever_select, 21, 5));
		assertEquals(21.5f, stored(SpUtil.KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE), 0.001f);
	}
}
