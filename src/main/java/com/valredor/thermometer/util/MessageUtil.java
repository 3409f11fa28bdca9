/*
 * Shows short text messages as toasts, keeping one shared Toast so that a new message replaces the
 * previous one.
 */
package com.valredor.thermometer.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示信息工具：以 Toast 显示文字，空文字不显示；复用同一个 Toast，避免叠加
 */
public class MessageUtil {

	/**
	 * Static, so it is shared by every caller in the process.
	 */
	private static Toast mToast;

	public static void toastPrint(Context context, String msg) {
		toastPrint(context, msg, Toast.LENGTH_SHORT);
	}

	public static void toastPrint(Context context, String msg, int duration) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		if (mToast != null) {
			// Cancels the toast still on screen so messages don't queue up behind each other.
			mToast.cancel();
		}
		// The application context keeps the stored Toast from holding on to an activity.
		mToast = Toast.makeText(context.getApplicationContext(), msg, duration);
		mToast.show();
	}

	public static void showMessage(Context context, String msg) {
		toastPrint(context, msg, Toast.LENGTH_SHORT);
	}
}
