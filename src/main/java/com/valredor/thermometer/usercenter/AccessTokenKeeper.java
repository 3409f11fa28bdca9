/*
 * Holds the name of the Weibo authorization preferences file; clear wipes every entry in it with a
 * synchronous commit.
 */
package com.valredor.thermometer.usercenter;

import android.content.Context;

/**
 * 保存新浪微博的授权信息
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	/** 清除保存的授权信息 */
	public static void clear(Context context) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
