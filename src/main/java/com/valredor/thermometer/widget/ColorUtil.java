/*
 * Static color values shared by the calendar day cells. Each stays 0, which is fully transparent
 * on Android, until something assigns it.
 */
package com.valredor.thermometer.widget;

public class ColorUtil {
	public static int Calendar_DayBgColor;
	public static int calendarClickColor;
	public static int unPresentMonth_FontColor;
	public static int isPresentMonth_FontColor;
	public static int isToday_BgColor;
	public static int monthGreenColor;
	public static int monthRedColor;
	public static int monthGrayColor;
	public static int special_Reminder;
	public static int common_Reminder;
	public static int Calendar_WeekFontColor;
}
