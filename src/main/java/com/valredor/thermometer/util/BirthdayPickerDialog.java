/*
 * An AlertDialog wrapping a DatePicker. It opens on the day of the given time in milliseconds and
 * caps the choice at the moment the dialog is built. On the positive button it passes the chosen
 * day to the listener as local midnight in milliseconds. The dialog is itself the positive
 * button's listener; the negative button has none, so it just closes the dialog.
 */
package com.valredor.thermometer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.valredor.thermometer.ble.android.R;

import java.util.Calendar;

/**
 * 生日选择对话框：确定按钮回调所选日期（毫秒），取消不回调；不能选今天以后的日期
 */
public class BirthdayPickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {

	private OnDateTimeSetListener mOnDateTimeSetListener;
	private DatePicker mDatePicker;

	public BirthdayPickerDialog(Context context, long date) {
		super(context);
		mDatePicker = new DatePicker(context);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		// Only the year, month and day are taken from date, so its time of day is dropped.
		mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		mDatePicker.setMaxDate(System.currentTimeMillis());
		setView(mDatePicker);
		setButton(context.getResources().getString(R.string.alert_dialog_okbtn_text), this);
		setButton2(context.getResources().getString(R.string.alert_dialog_cancel_text), (DialogInterface.OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mOnDateTimeSetListener != null) {
			Calendar calendar = Calendar.getInstance();
			// clear zeroes every field first, so the result is 00:00:00.000 of the chosen day in
			// the default time zone.
			calendar.clear();
			calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
			mOnDateTimeSetListener.OnDateTimeSet(this, calendar.getTimeInMillis());
		}
	}
}
