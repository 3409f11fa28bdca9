/*
 * Thin static wrappers that forward to android.util.Log.
 */
package com.valredor.thermometer.util;

import android.util.Log;

/**
 * 日志输出工具，统一封装 android.util.Log
 */
public class LogCat {

	public static void e(String tag, String msg) {
		// String.valueOf makes a null message log as the text "null".
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
