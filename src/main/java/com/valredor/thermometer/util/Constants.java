/*
 * Shared helpers: a locale test, ℃ to ℉ conversion, date strings in one fixed format with minute
 * and day arithmetic, emoji stripping, MD5 hex for passwords, and sex code and label lookup in
 * R.array.mitemsex. The date helpers parse and format with Locale.US, so the digits stay ASCII
 * whatever the device language.
 */
package com.valredor.thermometer.util;

import android.content.Context;

import com.valredor.thermometer.ble.android.R;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 公共常量与工具方法
 */
public class Constants {

	/** 添加护理措施成功后返回给 MainActivity 的 resultCode */
	public static final int ACTION_ADDCAREMEASURE_RESULTCODE = 2016;

	/** 日期时间统一格式，可按字符串排序 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 界面是否为中文 */
	public static boolean isZhCn(Context context) {
		if (context == null) {
			// Without a context, the default locale's language is checked instead.
			return Locale.getDefault().getLanguage().endsWith("zh");
		}
		return SpUtil.isZh(context);
	}

	/** 摄氏度转华氏度，四舍五入保留一位小数 */
	public static float tempConvert(float celsius) {
		// For example, 37.5 gives 99.5, while 36.6f, about 36.5999985 as a float, gives about
		// 97.8799973 and rounds half-up to 97.9.
		BigDecimal b = new BigDecimal(celsius * 1.8 + 32);
		return b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String calcNowDayDate() {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
	}

	/** date 之后 minutes 分钟的时间，格式同 date */
	public static String getAfterMinDate(String date, int minutes) {
		return addToDate(date, Calendar.MINUTE, minutes);
	}

	/** 后一天 */
	public static String getNextDate(String date) {
		return addToDate(date, Calendar.DAY_OF_MONTH, 1);
	}

	/** 前一天 */
	public static String getBeforeDate(String date) {
		return addToDate(date, Calendar.DAY_OF_MONTH, -1);
	}

	/**
	 * This serves all three date helpers, and calendar.add rolls over months and years, so the day
	 * after a month's end lands in the next month.
	 */
	private static String addToDate(String date, int field, int amount) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.add(field, amount);
		return sdf.format(calendar.getTime());
	}

	/** 去掉表情符号（代理对及常见表情区段），不返回 null */
	public static String deleteEmoji(String source) {
		if (source == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// The loop steps by code point, so a surrogate pair is dropped whole rather than as two
		// halves.
		for (int i = 0; i < source.length(); ) {
			int cp = source.codePointAt(i);
			i += Character.charCount(cp);
			// Dropped are any code point above U+FFFF, the range U+2600 to U+27BF, the variation
			// selectors U+FE00 to U+FE0F, and the zero-width joiner U+200D.
			boolean emoji = cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0xFE00 && cp <= 0xFE0F) || cp == 0x200D;
			if (!emoji) {
				sb.appendCodePoint(cp);
			}
		}
		return sb.toString();
	}

	/** 密码的 MD5 值（32 位小写十六进制） */
	public static String encodeMD5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so %02x always gives two digits,
				// for example -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 性别代码（R.array.mitemsex 的下标）转为显示文字 */
	public static String praserSex(String grade, Context context) {
		String[] items = context.getResources().getStringArray(R.array.mitemsex);
		try {
			// A null, non-numeric or out-of-range code gives an empty string.
			return items[Integer.parseInt(grade.trim())];
		} catch (Exception e) {
			return "";
		}
	}

	/** 显示文字转回性别代码，未知文字返回空串 */
	public static String decodeSex(String label, Context context) {
		String[] items = context.getResources().getStringArray(R.array.mitemsex);
		for (int i = 0; i < items.length; i++) {
			// The match is exact and case-sensitive, and the first matching index is returned.
			if (items[i].equals(label)) {
				return String.valueOf(i);
			}
		}
		return "";
	}
}
