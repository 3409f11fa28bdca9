/*
 * Wraps a TemperaturePicker in an AlertDialog with OK and Cancel buttons. Each change on the
 * picker's wheels is copied into the dialog's two fields, and only OK passes them on to the
 * OnNumberSetListener; Cancel has no listener and only closes the dialog.
 */
package com.valredor.thermometer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valredor.thermometer.ble.android.R;

/**
 * mIntegralPart and mDecimalPart always hold the picker's latest values, and the OK button
 * reports them.
 */
public class TemperaturePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {

	private OnNumberSetListener mOnNumberSetListener;
	private int mIntegralPart = 37;
	private int mDecimalPart = 5;
	private TemperaturePicker mTemperaturePicker;

	public TemperaturePickerDialog(Context context, Boolean isFahrenheit, int inter,
			int decimal, String thresholdType) {
		super(context);
		// Seeding from the arguments means that pressing OK without touching either wheel reports
		// inter and decimal exactly as passed.
		mIntegralPart = inter;
		mDecimalPart = decimal;
		mTemperaturePicker = new TemperaturePicker(context, isFahrenheit, inter,
				decimal, thresholdType);
		setView(mTemperaturePicker);
		mTemperaturePicker
				.setOnTemperatureChangedListener(new TemperaturePicker.OnTemperatureChangedListener() {
					@Override
					public void onTemperatureChanged(TemperaturePicker view,
							int integer, int decimal) {
						mIntegralPart = integer;
						mDecimalPart = decimal;
					}
				});

		setButton(context.getResources().getString(R.string.alert_dialog_okbtn_text),this);
		setButton2(context.getResources().getString(R.string.alert_dialog_cancel_text),(DialogInterface.OnClickListener) null);
	}

	public void setOnNumberSetListener(OnNumberSetListener callBack) {
		mOnNumberSetListener = callBack;
	}

	public interface OnNumberSetListener {
		void OnNumberSet(AlertDialog dialog, int inter, int decimal);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mOnNumberSetListener != null)
			mOnNumberSetListener.OnNumberSet(this, mIntegralPart, mDecimalPart);
	}

}
