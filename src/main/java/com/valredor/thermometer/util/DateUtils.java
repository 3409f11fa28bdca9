/*
 * Calendar-based date helpers: adding days, comparing two dates by calendar day only, and parsing
 * with a given format that returns null on failure.
 */
package com.valredor.thermometer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期计算
 */
public class DateUtils {

	/** date 加减 days 天后的新日期，不改变参数 */
	public static Date addDays(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/** 按天比较：day 在 other 那一天之后时为 true */
	public static boolean isAfterTheDay(Date day, Date other) {
		return dayNumber(day) > dayNumber(other);
	}

	private static long dayNumber(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// The value is the year times 1000 plus the day of year, so a later year always wins: day
		// 365 of year Y gives Y*1000+365, which is less than day 1 of Y+1.
		return c.get(Calendar.YEAR) * 1000L + c.get(Calendar.DAY_OF_YEAR);
	}

	/** 按给定格式解析，失败时返回 null */
	public static Date getDateFromString(SimpleDateFormat format, String value) {
		try {
			return format.parse(value);
		} catch (ParseException e) {
			// A parse failure is logged and returned as null, so callers must check the result.
			LogCat.e("DateUtils", "getDateFromString " + value + ": " + e.getMessage());
			return null;
		}
	}
}
