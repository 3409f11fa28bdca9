/*
 * A settings screen for the thermometer: it edits the temperature unit, the alert way, the alert
 * interval, two alarm switches and four fever thresholds, all kept through SpUtil. Thresholds are
 * always stored in Celsius. Each threshold has a ℃ label and a ℉ label, and switchUnitDisplay
 * shows the one that matches the stored unit index. Row clicks either open a
 * TemperaturePickerDialog, whose listener writes both labels and saves the Celsius value, or open
 * a single-choice list, whose answer is routed back through selectId. A text watcher on the unit
 * label ties a unit change to the label switch and the isFahrenheit flag.
 */
package com.valredor.thermometer.usercenter;

import static com.valredor.thermometer.util.SpUtil.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.SpUtil;
import com.valredor.thermometer.util.TemperaturePickerDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own listener for check boxes, row clicks, list-dialog choices and the unit
 * label's text changes, so each callback switches on a view id.
 */
public class AppSettingActivity extends TitleAcivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, DialogInterface.OnClickListener, TextWatcher {
	/**
	 * Action broadcast after the high-fever alarm threshold is saved, so other components can
	 * reread KZY_SHARE_RING_HIGHEST_TEMP_VALUE.
	 */
	public static final String ACTION_CHANGE_WARNMAXTEMP = "com.valredor.action.changewarnmaxtemp";
	private ViewGroup select_alert_space;
	private TextView current_alert_space, current_limit, current_unit, current_alert_way,
			setting_current_limit_F, setting_lowfever_current_limit,
			setting_lowfever_current_limit_F,// 儿童退烧
			temperature_home_highfever_current_limit,temperature_home_highfever_current_limit_F,
			temperature_home_lowfever_current_limit,temperature_home_lowfever_current_limit_F;// 首页温度阀值
	private CheckBox check_alert;
	private ViewGroup select_unit, select_alert_way, selectTemperature, temperature_lowfever_select;//儿童退烧
	private ViewGroup mHomeHighFeverSelect, mHomeLowFeverSelect;
	private CheckBox setting_check_alert_lowfever;//// 儿童退烧
	private View reset_default;
	/**
	 * Id of the row whose list dialog is open; the dialog callback uses it to choose which
	 * preference and label to update.
	 */
	private int selectId;
	/**
	 * Pre-checked row in the list dialog: the index of the label's current text in selectItems, or
	 * -1 when the text is not in the array.
	 */
	private int selectItemsPosition;
	private List<String> selectItemsList;
	/**
	 * Labels of the list dialog that is open; the dialog callback indexes this array with the
	 * chosen position.
	 */
	private String[] selectItems;
	/**
	 * Boxed and null until switchUnitDisplay first runs, so that call must happen before any
	 * picker opens or unboxing it throws.
	 */
	private Boolean isFahrenheit;
	/**
	 * Scratch value shared by the four picker listeners, together with celsius; it holds only the
	 * result of the last picker.
	 */
	float fahrenheit;

	/**
	 * Turning the main alarm off disables the alert-way and alert-interval rows and their labels.
	 * Each switch persists its own state at once.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.setting_check_alert:
			select_alert_way.setEnabled(isChecked);
			current_alert_way.setEnabled(isChecked);
			select_alert_space.setEnabled(isChecked);
			current_alert_space.setEnabled(isChecked);
			SpUtil.saveBooleanSP(AppSettingActivity.this, KZY_SHARE_RING_SWITCH, isChecked);
			break;

		case R.id.setting_check_alert_lowfever:// / 儿童退烧
			SpUtil.saveBooleanSP(AppSettingActivity.this, KZY_SHARE_LOWFEVER_RING_SWITCH, isChecked);
			break;
		default:
			break;
		}
	}

	/**
	 * Celsius result of the last picker; this is the value that gets saved.
	 */
	float celsius;

	/**
	 * Title back sends result code 8886 to the caller. The four threshold rows open pickers, and
	 * reset rewrites the stored defaults and reloads every label. Any other clicked view is
	 * treated as a list row: its id is kept in selectId so the dialog callback knows what to
	 * update.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_title_left_tv:
			setResult(8886);
			this.finish();
			break;
		case R.id.temperature_select:
			selectTemperature();
			break;
		case R.id.temperature_lowfever_select:// / 儿童退烧
			selectLowFeverTemperature();
			break;
		case R.id.temperature_home_highfever_select:
			selectHomeHighFeverTemperature();
			break;
		case R.id.temperature_home_lowfever_select:
			selectHomeLowFeverTemperature();
			break;
		case R.id.reset_default_layout:
			SpUtil.resetDefaultTempValue(AppSettingActivity.this);
			initWidgetDisplay();
			break;
		default:
			showSelectDialog(v);
			selectId = v.getId();
			break;
		}

	}

	/**
	 * Opens the picker for the alarm's high-fever threshold, converting the stored Celsius value
	 * to the current unit first.
	 */
	private void selectTemperature() {
		float highFever = SpUtil.getFloatSp(AppSettingActivity.this, KZY_SHARE_RING_HIGHEST_TEMP_VALUE);
		if (isFahrenheit) {
			// Stored 38.5 ℃ becomes 32 + 69.3 = 101.3 ℉. Rounding through BigDecimal removes float
			// noise so the picker splits a clean one-decimal value.
			highFever = (float) (32 + (highFever * 1.8));
			BigDecimal b = new BigDecimal(highFever);
			highFever = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		}
		// The picker takes the value split into an integer part and a decimal part, for example
		// 101 and 3 for 101.3.
		TemperaturePickerDialog dialog = new TemperaturePickerDialog(this, isFahrenheit, SpUtil.returnIntegralPart(highFever),
				SpUtil.returnDecimalPart(highFever), "0");// 设为0，代表最高温度
		dialog.setOnNumberSetListener(new TemperaturePickerDialog.OnNumberSetListener() {
			@Override
			public void OnNumberSet(AlertDialog dialog, int integralPart, int decimalPart) {
				if (isFahrenheit) {
					// The two picked parts are rebuilt as text, so an integer part of 38 and a
					// decimal part of 5 parse as 38.5.
					fahrenheit = Float.parseFloat(integralPart + "." + decimalPart);
					setting_current_limit_F.setText(fahrenheit + "℉");
					// 101.3 ℉ gives 69.3 / 1.8 = 38.5 ℃, rounded half up to one decimal before it
					// is shown and saved.
					celsius = (float) ((fahrenheit - 32) / 1.8);
					BigDecimal b = new BigDecimal(celsius);
					celsius = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					current_limit.setText(celsius + "℃");
				} else {
					celsius = Float.parseFloat(integralPart + "." + decimalPart);
					current_limit.setText(celsius + "℃");
					fahrenheit = (float) (32 + (celsius * 1.8));
					BigDecimal b = new BigDecimal(fahrenheit);
					fahrenheit = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					setting_current_limit_F.setText(fahrenheit + "℉");
				}
				// The stored value is capped at 39 ℃, and the labels then show the capped value.
				if (celsius > 39) {
					celsius = 39;
					current_limit.setText(celsius + "℃");
					setting_current_limit_F.setText(new BigDecimal(32 + celsius * 1.8).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "℉");
				}
				// Only this threshold is capped and broadcast; the other three pickers save
				// without either step.
				SpUtil.saveFloatSP(AppSettingActivity.this, KZY_SHARE_RING_HIGHEST_TEMP_VALUE, celsius);
				Intent intent = new Intent(ACTION_CHANGE_WARNMAXTEMP);
				AppSettingActivity.this.sendBroadcast(intent);
			}
		});
		dialog.show();
	}

	/**
	 * Fills every label from stored values. Unit, alert way and interval are stored as indexes
	 * into their string arrays, so a stored index outside an array's length would throw here.
	 */
	private void initWidgetDisplay() {
		current_unit.setText(getResources().getStringArray(R.array.select_unit)[SpUtil.getIntSp(
				AppSettingActivity.this, KZY_SHARE_TEMP_UNIT)]);
		current_alert_way.setText(getResources().getStringArray(R.array.select_alert_way)[SpUtil.getIntSp(
				AppSettingActivity.this, KZY_SHARE_RING_WAY)]);
		current_alert_space.setText(getResources().getStringArray(R.array.select_alert_space)[SpUtil.getIntSp(
				AppSettingActivity.this, KZY_SHARE_RING_SPACE)]);
		// 最高温度阀值
		current_limit.setText(SpUtil.getFloatSp(AppSettingActivity.this, KZY_SHARE_RING_HIGHEST_TEMP_VALUE) + "℃");
		// ℉ labels are derived from the stored Celsius value: 37.3 ℃ gives 37.3 × 1.8 + 32 =
		// 99.14, shown as 99.1 ℉.
		float FDegree = (float) (SpUtil.getFloatSp(AppSettingActivity.this, KZY_SHARE_RING_HIGHEST_TEMP_VALUE) * 1.8 + 32.0);
		BigDecimal b = new BigDecimal(FDegree);
		FDegree = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		setting_current_limit_F.setText(FDegree + "℉");

		// ///儿童退烧温度阀值
		setting_lowfever_current_limit.setText(SpUtil.getFloatSp(AppSettingActivity.this, KZY_SHARE_RING_LOWFEVER_TEMP_VALUE)
				+ "℃");
		float LowFeverFDegree = (float) (SpUtil.getFloatSp(AppSettingActivity.this, KZY_SHARE_RING_LOWFEVER_TEMP_VALUE) * 1.8 + 32.0);
		BigDecimal LowFeverb = new BigDecimal(LowFeverFDegree);
		LowFeverFDegree = LowFeverb.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		setting_lowfever_current_limit_F.setText(LowFeverFDegree + "℉");
		
		///首页温度阀值
		temperature_home_highfever_current_limit.setText(SpUtil.getFloatSp(AppSettingActivity.this, KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE)
				+ "℃");
		float homeHighFeverFDegree = (float) (SpUtil.getFloatSp(AppSettingActivity.this, KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE) * 1.8 + 32.0);
		homeHighFeverFDegree = new BigDecimal(homeHighFeverFDegree).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		temperature_home_highfever_current_limit_F.setText(homeHighFeverFDegree + "℉");
		
		temperature_home_lowfever_current_limit.setText(SpUtil.getFloatSp(AppSettingActivity.this, KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE)
				+ "℃");
		float homeLowFeverFDegree = (float) (SpUtil.getFloatSp(AppSettingActivity.this, KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE) * 1.8 + 32.0);
		homeLowFeverFDegree = new BigDecimal(homeLowFeverFDegree).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		temperature_home_lowfever_current_limit_F.setText(homeLowFeverFDegree + "℉");

		// Once the listener is registered, a check state that really changes here runs
		// onCheckedChanged, which saves the same value again and updates the enabled states.
		check_alert.setChecked(SpUtil.getBooleanSp(AppSettingActivity.this, KZY_SHARE_RING_SWITCH));// 阀值
		setting_check_alert_lowfever.setChecked(SpUtil.getBooleanSpFalse(AppSettingActivity.this,
				KZY_SHARE_LOWFEVER_RING_SWITCH));// ///儿童退烧
	}

	/**
	 * Same flow as selectTemperature, for the KZY_SHARE_RING_LOWFEVER_TEMP_VALUE threshold, with
	 * no cap and no broadcast.
	 */
	private void selectLowFeverTemperature() {
		float lowFever = SpUtil.getFloatSp(AppSettingActivity.this, KZY_SHARE_RING_LOWFEVER_TEMP_VALUE);
		if (isFahrenheit) {
			lowFever = (float) (32 + (lowFever * 1.8));
			BigDecimal b = new BigDecimal(lowFever);
			lowFever = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		}
		TemperaturePickerDialog dialog = new TemperaturePickerDialog(this, isFahrenheit, SpUtil.returnIntegralPart(lowFever),
				SpUtil.returnDecimalPart(lowFever), "1");// 设为1，代表儿童退烧
		dialog.setOnNumberSetListener(new TemperaturePickerDialog.OnNumberSetListener() {
			@Override
			public void OnNumberSet(AlertDialog dialog, int integralPart, int decimalPart) {
				if (isFahrenheit) {
					fahrenheit = Float.parseFloat(integralPart + "." + decimalPart);
					setting_lowfever_current_limit_F.setText(fahrenheit + "℉");
					celsius = (float) ((fahrenheit - 32) / 1.8);
					BigDecimal b = new BigDecimal(celsius);
					celsius = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					setting_lowfever_current_limit.setText(celsius + "℃");
				} else {
					celsius = Float.parseFloat(integralPart + "." + decimalPart);
					setting_lowfever_current_limit.setText(celsius + "℃");
					fahrenheit = (float) (32 + (celsius * 1.8));
					BigDecimal b = new BigDecimal(fahrenheit);
					fahrenheit = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					setting_lowfever_current_limit_F.setText(fahrenheit + "℉");
				}
				// The value is saved in Celsius whichever unit it was entered in, so every reader
				// of this key gets ℃.
				SpUtil.saveFloatSP(AppSettingActivity.this, KZY_SHARE_RING_LOWFEVER_TEMP_VALUE, celsius);
			}
		});
		dialog.show();
	}

	/**
	 * Unit index 0 shows the Celsius labels and clears isFahrenheit; any other index shows Fahrenheit.
	 * INVISIBLE rather than GONE keeps the row layout unchanged when switching.
	 */
	private void switchUnitDisplay() {
		// The unit preference is read again here, so the stored value, and not the label text,
		// decides the unit.
		int selectUnit;
		selectUnit = SpUtil.getIntSp(AppSettingActivity.this, SpUtil.KZY_SHARE_TEMP_UNIT);
		if (selectUnit == 0) {
			setting_current_limit_F.setVisibility(View.INVISIBLE);
			current_limit.setVisibility(View.VISIBLE);
			setting_lowfever_current_limit.setVisibility(View.VISIBLE);
			setting_lowfever_current_limit_F.setVisibility(View.INVISIBLE);
			temperature_home_highfever_current_limit.setVisibility(View.VISIBLE);
			temperature_home_highfever_current_limit_F.setVisibility(View.INVISIBLE);
			temperature_home_lowfever_current_limit.setVisibility(View.VISIBLE);
			temperature_home_lowfever_current_limit_F.setVisibility(View.INVISIBLE);
			isFahrenheit = false;
		} else {
			setting_current_limit_F.setVisibility(View.VISIBLE);
			current_limit.setVisibility(View.INVISIBLE);
			setting_lowfever_current_limit.setVisibility(View.INVISIBLE);
			setting_lowfever_current_limit_F.setVisibility(View.VISIBLE);
			temperature_home_highfever_current_limit.setVisibility(View.INVISIBLE);
			temperature_home_highfever_current_limit_F.setVisibility(View.VISIBLE);
			temperature_home_lowfever_current_limit.setVisibility(View.INVISIBLE);
			temperature_home_lowfever_current_limit_F.setVisibility(View.VISIBLE);
			isFahrenheit = true;
		}
	}

	/**
	 * The dialog is themed through ContextThemeWrapper. Picking an item calls
	 * onClick(DialogInterface, int) with the item's position.
	 */
	private void showSelectDialog(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, com.valredor.thermometer.ble.android.R.style.AlertDialogCustom));
		switch (v.getId()) {
		case R.id.setting_select_unit:// 温度单位
			selectItems = getResources().getStringArray(R.array.select_unit);
			selectItemsList = Arrays.asList(selectItems);
			// The current label is looked up in the array, so the item now in use is the one
			// pre-checked.
			selectItemsPosition = selectItemsList.indexOf(current_unit.getText().toString());
			break;
		case R.id.setting_select_alert_way:
			selectItems = getResources().getStringArray(R.array.select_alert_way);
			selectItemsList = Arrays.asList(selectItems);
			selectItemsPosition = selectItemsList.indexOf(current_alert_way.getText().toString());
			break;
		case R.id.setting_select_alert_space:
			selectItems = getResources().getStringArray(R.array.select_alert_space);
			selectItemsList = Arrays.asList(selectItems);
			selectItemsPosition = selectItemsList.indexOf(current_alert_space.getText().toString());
			break;
		default:
			break;
		}
		builder.setSingleChoiceItems(selectItems, selectItemsPosition, this).show();
	}

	/**
	 * which is the position of the tapped item, and it indexes the selectItems that
	 * showSelectDialog filled.
	 */
	public void onClick(DialogInterface dialog, int which) {
		switch (selectId) {
		case R.id.setting_select_unit:
			SpUtil.saveIntSP(AppSettingActivity.this, KZY_SHARE_TEMP_UNIT, which);
			// Changing this text fires afterTextChanged, which updates isFahrenheit and the visible
			// labels.
			current_unit.setText(selectItems[which]);
			// Other components are told by broadcast that the unit changed; the unit itself is
			// already saved.
			Intent intent = new Intent();
			intent.setAction("com.valredor.temp.changeunit");
			sendBroadcast(intent);
			break;
		case R.id.setting_select_alert_way:
			SpUtil.saveIntSP(AppSettingActivity.this, KZY_SHARE_RING_WAY, which);
			current_alert_way.setText(selectItems[which]);
			break;
		case R.id.setting_select_alert_space:
			SpUtil.saveIntSP(AppSettingActivity.this, KZY_SHARE_RING_SPACE, which);
			current_alert_space.setText(selectItems[which]);
			break;
		default:
			break;
		}
		// Dismissed by hand because a single-choice list does not close when an item is tapped.
		dialog.dismiss();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Any change to the unit label's text, including the reload after a reset, reruns the unit
	 * switch.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		switchUnitDisplay();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.app_setting_fragment);
	}

	/**
	 * Looks up every view this screen uses; all other methods assume these fields are already set.
	 */
	@Override
	protected void initWidget() {
		select_unit = (ViewGroup) findViewById(R.id.setting_select_unit);
		select_alert_way = (ViewGroup) findViewById(R.id.setting_select_alert_way);
		select_alert_space = (ViewGroup) findViewById(R.id.setting_select_alert_space);
		selectTemperature = (ViewGroup) findViewById(R.id.temperature_select);
		temperature_lowfever_select = (ViewGroup) findViewById(R.id.temperature_lowfever_select);
		current_unit = (TextView) findViewById(R.id.setting_current_unit);
		current_alert_way = (TextView) findViewById(R.id.setting_current_alert_way);
		current_alert_space = (TextView) findViewById(R.id.setting_current_alert_space);
		check_alert = (CheckBox) findViewById(R.id.setting_check_alert);
		setting_check_alert_lowfever = (CheckBox) findViewById(R.id.setting_check_alert_lowfever);// ////儿童退烧
		setting_lowfever_current_limit = (TextView) findViewById(R.id.setting_lowfever_current_limit);
		setting_lowfever_current_limit_F = (TextView) findViewById(R.id.setting_lowfever_current_limit_F);
		current_limit = (TextView) findViewById(R.id.setting_current_limit);
		setting_current_limit_F = (TextView) findViewById(R.id.setting_current_limit_F);
		reset_default = findViewById(R.id.reset_default_layout);
		String[] selectItems = getResources().getStringArray(R.array.select_alert_way);
		Arrays.asList(selectItems);
		mHomeHighFeverSelect = (ViewGroup) findViewById(R.id.temperature_home_highfever_select);
		mHomeLowFeverSelect = (ViewGroup) findViewById(R.id.temperature_home_lowfever_select);
		temperature_home_highfever_current_limit = (TextView)findViewById(R.id.temperature_home_highfever_current_limit);
		temperature_home_highfever_current_limit_F = (TextView)findViewById(R.id.temperature_home_highfever_current_limit_F);
		temperature_home_lowfever_current_limit = (TextView)findViewById(R.id.temperature_home_lowfever_current_limit);
		temperature_home_lowfever_current_limit_F = (TextView)findViewById(R.id.temperature_home_lowfever_current_limit_F);
	}

	/**
	 * Registers listeners, fills in missing thresholds, then loads the labels.
	 */
	@Override
	protected void startInvoke() {
		check_alert.setOnCheckedChangeListener(this);
		setting_check_alert_lowfever.setOnCheckedChangeListener(this);// ////儿童退烧
		select_unit.setOnClickListener(this);
		select_alert_way.setOnClickListener(this);
		select_alert_space.setOnClickListener(this);
		selectTemperature.setOnClickListener(this);
		temperature_lowfever_select.setOnClickListener(this);// //////儿童退烧
		mHomeHighFeverSelect.setOnClickListener(this);
		mHomeLowFeverSelect.setOnClickListener(this);
		reset_default.setOnClickListener(this);
		// Defaults must be stored before initWidgetDisplay so that no threshold label shows 0.
		checkDefaultFeverValue();
		initWidgetDisplay();
		// The watcher is added only after the first label load, so the first unit switch comes
		// from the explicit call below and not from setText.
		current_unit.addTextChangedListener(this);
		switchUnitDisplay();
	}

	/**
	 * A stored 0 is taken to mean the threshold is unset, and the matching SpUtil default is
	 * written. A real threshold of 0 ℃ would therefore be replaced.
	 */
	private void checkDefaultFeverValue() {
		float highFever = SpUtil.getFloatSp(AppSettingActivity.this, KZY_SHARE_RING_HIGHEST_TEMP_VALUE);
		if (highFever == 0) {
			SpUtil.saveFloatSP(AppSettingActivity.this, KZY_SHARE_RING_HIGHEST_TEMP_VALUE,
					KZY_SHARE_HIGHTFEVER_TEMP_VALUE);
		}
		float lowFever = SpUtil.getFloatSp(AppSettingActivity.this, KZY_SHARE_RING_LOWFEVER_TEMP_VALUE);
		if (lowFever == 0) {
			SpUtil.saveFloatSP(AppSettingActivity.this, KZY_SHARE_RING_LOWFEVER_TEMP_VALUE, KZY_SHARE_LOWFEVER_TEMP_VALUE);
		}
		float homeHighFever = SpUtil.getFloatSp(this, KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE);
		if (homeHighFever == 0) {
			SpUtil.saveFloatSP(this, KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE, KZY_SHARE_HOME_HIGHFEVER_TEMP_VALUE);
		}
		float homeLowFever = SpUtil.getFloatSp(this, KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE);
		if (homeLowFever == 0) {
			SpUtil.saveFloatSP(this, KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE, KZY_SHARE_HOME_LOWFEVER_TEMP_VALUE);
		}
	}

	@Override
	protected void setDefaultTitleValues() {
		mTitleTv.setText(R.string.main_activity_setting);
	}

	/**
	 * Picker for the home screen's low threshold; it rounds the same way as the others and saves
	 * under KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE.
	 */
	private void selectHomeLowFeverTemperature() {
		float lowFever = SpUtil.getFloatSp(AppSettingActivity.this, KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE);
		if (isFahrenheit) {
			lowFever = (float) (32 + (lowFever * 1.8));
			BigDecimal b = new BigDecimal(lowFever);
			lowFever = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		}
		TemperaturePickerDialog dialog = new TemperaturePickerDialog(this, isFahrenheit, SpUtil.returnIntegralPart(lowFever),
				SpUtil.returnDecimalPart(lowFever), "3");// 设为3，代表首页低温
		dialog.setOnNumberSetListener(new TemperaturePickerDialog.OnNumberSetListener() {
			@Override
			public void OnNumberSet(AlertDialog dialog, int integralPart, int decimalPart) {
				if (isFahrenheit) {
					fahrenheit = Float.parseFloat(integralPart + "." + decimalPart);
					temperature_home_lowfever_current_limit_F.setText(fahrenheit + "℉");
					celsius = (float) ((fahrenheit - 32) / 1.8);
					BigDecimal b = new BigDecimal(celsius);
					celsius = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					temperature_home_lowfever_current_limit.setText(celsius + "℃");
				} else {
					celsius = Float.parseFloat(integralPart + "." + decimalPart);
					temperature_home_lowfever_current_limit.setText(celsius + "℃");
					fahrenheit = (float) (32 + (celsius * 1.8));
					BigDecimal b = new BigDecimal(fahrenheit);
					fahrenheit = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					temperature_home_lowfever_current_limit_F.setText(fahrenheit + "℉");
				}
				SpUtil.saveFloatSP(AppSettingActivity.this, KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE, celsius);
			}
		});
		dialog.show();
	}

	/**
	 * Picker for the home screen's high threshold. Unlike the alarm's high threshold it has no 39
	 * ℃ cap and sends no broadcast.
	 */
	private void selectHomeHighFeverTemperature() {
		float highFever = SpUtil.getFloatSp(AppSettingActivity.this, KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE);
		if (isFahrenheit) {
			highFever = (float) (32 + (highFever * 1.8));
			BigDecimal b = new BigDecimal(highFever);
			highFever = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		}
		TemperaturePickerDialog dialog = new TemperaturePickerDialog(this, isFahrenheit, SpUtil.returnIntegralPart(highFever),
				SpUtil.returnDecimalPart(highFever), "2");// 设为2，代表首页高温
		dialog.setOnNumberSetListener(new TemperaturePickerDialog.OnNumberSetListener() {
			@Override
			public void OnNumberSet(AlertDialog dialog, int integralPart, int decimalPart) {
				if (isFahrenheit) {
					fahrenheit = Float.parseFloat(integralPart + "." + decimalPart);
					temperature_home_highfever_current_limit_F.setText(fahrenheit + "℉");
					celsius = (float) ((fahrenheit - 32) / 1.8);
					BigDecimal b = new BigDecimal(celsius);
					celsius = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					temperature_home_highfever_current_limit.setText(celsius + "℃");
				} else {
					celsius = Float.parseFloat(integralPart + "." + decimalPart);
					temperature_home_highfever_current_limit.setText(celsius + "℃");
					fahrenheit = (float) (32 + (celsius * 1.8));
					BigDecimal b = new BigDecimal(fahrenheit);
					fahrenheit = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					temperature_home_highfever_current_limit_F.setText(fahrenheit + "℉");
				}
				// Stored in Celsius, so initWidgetDisplay can rebuild both labels from this key.
				SpUtil.saveFloatSP(AppSettingActivity.this, KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE, celsius);
			}
		});
		dialog.show();
	}
}
