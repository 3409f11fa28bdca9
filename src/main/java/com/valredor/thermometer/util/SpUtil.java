/*
 * Stores and reads app settings as typed key/value pairs in a single private SharedPreferences
 * file, whose key names and default thresholds are the static fields below. Each getter reopens
 * the file and returns a fixed default for a missing key, and each saver writes with commit() and
 * returns its result. The reset methods are fixed sequences of these savers. The other methods are
 * independent helpers: localizing the fever-group and online-doctor names, email and phone pattern
 * checks, app name and version lookup, and splitting a float into whole and tenths digits.
 */
package com.valredor.thermometer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valredor.thermometer.ble.android.R;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpUtil {

	/**
	 * Every accessor opens this one file in MODE_PRIVATE, so all keys below share a single
	 * namespace; since the field is not final, reassigning it would send later calls to another
	 * file.
	 */
	public static String KZY_SHARE_PREFRENCES_FILE_NAME = "kzy_share_files";
	public static String KZY_SHARE_BLUETOOTH_ADDRESS = "bluetooth_address";
	public static String KZY_SHARE_LOGINED_USER_ID = "logined_user_id";
	public static String KZY_SHARE_LOGINED_USER_NAME = "logined_user_name";
	public static String KZY_SHARE_SELECTED_BABY_POSITION = "selected_baby_position";
	public static String KZY_SHARE_SELECTED_BABY_OBJECT = "selected_baby_object";
	public static String KZY_SHARE_FW_DETATCHED = "fw_detached";
	public static String KZY_SHARE_FW_REVISION_DEVICE = "fw_revision_device";
	public static String KZY_SHARE_MANUAL_CLOSE_DEVICE = "manual_close_device";
	public static String KZY_SHARE_MONTH_FEVER_DATE_LIST = "fever_date_list";

	public static String KZY_SHARE_LANGUAGE = "language";
	public static String KZY_SHARE_TEMP_UNIT = "temp_unit";
	public static String KZY_SHARE_RING_SWITCH = "ring_switch";// 相关选项设置
	public static String KZY_SHARE_LOWFEVER_RING_SWITCH = "lowfever_ring_switch";// 是否开启低热圈铃声
	public static String KZY_SHARE_RING_WAY = "ring_way";
	public static String KZY_SHARE_RING_SPACE = "ring_space";
	public static String KZY_SHARE_BEFORE_RING_TIME = "before_ring_time";
	public static String KZY_SHARE_LOWFEVER_BEFORE_RING_TIME = "lowfever_before_ring_time";// 用于低热圈铃声
	public static String KZY_SHARE_HOME_HIGHFEVER_BEFORE_RING_TIME = "homemodel_highfever_before_ring_time";// 用于家庭模式发烧提示
	public static String KZY_SHARE_HOME_LOWFEVER_BEFORE_RING_TIME = "homemodel_lowfever_before_ring_time";// 用于家庭模式低热提示
	public static String KZY_SHARE_RING_HIGHEST_TEMP_VALUE = "ring_temp_value";
	public static String KZY_SHARE_RING_LOWFEVER_TEMP_VALUE = "ring_lowfever_temp_value";// 低热圈值
	public static String KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE = "ring_home_highfever_temp_value";// 家庭模式下发烧圈值
	public static String KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE = "ring_home_lowfever_temp_value";// 家庭模式下低热圈值
	/**
	 * Default thresholds written by resetDefaultTempValue: 37.5 and 36.0 go to the fever and
	 * low-fever ring keys, and 35.0 and 20.0 go to the home-mode high and low keys.
	 */
	public static float KZY_SHARE_HIGHTFEVER_TEMP_VALUE = 37.5f;
	public static float KZY_SHARE_LOWFEVER_TEMP_VALUE = 36.0f;
	public static float KZY_SHARE_HOME_HIGHFEVER_TEMP_VALUE = 35.0f;
	public static float KZY_SHARE_HOME_LOWFEVER_TEMP_VALUE = 20.0f;

	public static float KZY_CHILDREPORT_LOWFEVER_TEMP_VALUE = 34.0f;// 查看报告处显示的低热界限

	/**
	 * Int key paired with the highest-temperature ring value; both reset methods write 56 to it
	 * alongside 37.5.
	 */
	public static String KZY_SHARE_RING_HIGHEST_TEMP_VALUE_PROGRESS = "ring_temp_value_progress";

	/**
	 * Returns an empty string for a missing key, so callers cannot tell a missing key from a
	 * stored empty value; a key holding a non-string value throws ClassCastException.
	 */
	public static String getSp(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				KZY_SHARE_PREFRENCES_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * commit() writes to disk synchronously on the calling thread and returns false if the write
	 * failed; the other savers below follow the same pattern.
	 */
	public static boolean saveSP(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				KZY_SHARE_PREFRENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * A missing key reads as true, so a switch that was never saved counts as on;
	 * getBooleanSpFalse gives the opposite default.
	 */
	public static boolean getBooleanSp(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				KZY_SHARE_PREFRENCES_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, true);
	}

	public static boolean getBooleanSpFalse(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				KZY_SHARE_PREFRENCES_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	public static boolean saveBooleanSP(Context context, String key,
			boolean value) {
		SharedPreferences sp = context.getSharedPreferences(
				KZY_SHARE_PREFRENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		return editor.putBoolean(key, value).commit();
	}

	/**
	 * A missing key reads as 0, as in getLongSp and getFloatSp.
	 */
	public static int getIntSp(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				KZY_SHARE_PREFRENCES_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

	public static boolean saveIntSP(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(
				KZY_SHARE_PREFRENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		return editor.putInt(key, value).commit();
	}

	public static long getLongSp(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				KZY_SHARE_PREFRENCES_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getLong(key, 0);
	}

	public static boolean saveLongSP(Context context, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(
				KZY_SHARE_PREFRENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		return editor.putLong(key, value).commit();
	}

	public static boolean saveFloatSP(Context context, String key, float value) {
		SharedPreferences sp = context.getSharedPreferences(
				KZY_SHARE_PREFRENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		return editor.putFloat(key, value).commit();
	}

	public static float getFloatSp(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				KZY_SHARE_PREFRENCES_FILE_NAME, Context.MODE_PRIVATE);
		return sp.getFloat(key, 0);
	}

	/**
	 * After removal the matching getter returns its default again instead of a stored value.
	 */
	public static boolean removeSP(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				KZY_SHARE_PREFRENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		return editor.remove(key).commit();
	}

	/**
	 * Each key gets its own commit, and a failed commit is ignored while the later writes still
	 * run. Home-mode and low-fever thresholds are left alone here; resetDefaultTempValue covers
	 * those.
	 */
	public static void resetDefaultValue(Context context) {
		saveIntSP(context, KZY_SHARE_LANGUAGE, 0);
		saveIntSP(context, KZY_SHARE_TEMP_UNIT, 0);
		saveIntSP(context, KZY_SHARE_RING_WAY, 2);
		saveIntSP(context, KZY_SHARE_RING_SPACE, 1);
		saveBooleanSP(context, KZY_SHARE_RING_SWITCH, true);
		saveFloatSP(context, KZY_SHARE_RING_HIGHEST_TEMP_VALUE,
				KZY_SHARE_HIGHTFEVER_TEMP_VALUE);
		saveIntSP(context, KZY_SHARE_RING_HIGHEST_TEMP_VALUE_PROGRESS, 56);
	}

	/**
	 * Stores 0, the same value getLongSp returns when this key is missing.
	 */
	public static void resetFeverTime(Context context) {
		saveLongSP(context, KZY_SHARE_BEFORE_RING_TIME, 0l);
	}

	/**
	 * Restores all four ring thresholds from the default fields along with progress 56;
	 * TemperaturePicker reads the two home-mode keys to bound its ranges.
	 */
	public static void resetDefaultTempValue(Context context) {
		saveFloatSP(context, KZY_SHARE_RING_HIGHEST_TEMP_VALUE,
				KZY_SHARE_HIGHTFEVER_TEMP_VALUE);
		saveFloatSP(context, KZY_SHARE_RING_LOWFEVER_TEMP_VALUE,
				KZY_SHARE_LOWFEVER_TEMP_VALUE);
		saveFloatSP(context, KZY_SHARE_RING_HOME_HIGHFEVER_TEMP_VALUE,
				KZY_SHARE_HOME_HIGHFEVER_TEMP_VALUE);
		saveFloatSP(context, KZY_SHARE_RING_HOME_LOWFEVER_TEMP_VALUE,
				KZY_SHARE_HOME_LOWFEVER_TEMP_VALUE);
		saveIntSP(context, KZY_SHARE_RING_HIGHEST_TEMP_VALUE_PROGRESS, 56);
	}

	/**
	 * 将空的圈名称转为空串，并把“发烧圈”替换为本地化的名称
	 * 
	 * @param encodeStr
	 *            圈名称
	 */
	public static String UTF8Encode(String encodeStr, Context ctx) {
		String str = "";
		if (encodeStr != null && encodeStr.length() > 0)
			str = encodeStr;
		else
			str = "";
		// Null or empty input has already become "" here, so it reaches this comparison without
		// throwing and is returned as "".
		if (str.equalsIgnoreCase("发烧圈"))
			str = ctx.getResources().getString(R.string.fever_circle);
		return str;

	}

	/**
	 * Maps null to "" and returns any other string unchanged.
	 */
	public static String UTF8EncodeJust(String encodeStr) {
		String str = "";
		if (encodeStr != null && encodeStr.length() > 0)
			str = encodeStr;
		else
			str = "";
		return str;

	}

	/**
	 * True only for a non-empty name equal to the same fever-group literal that UTF8Encode
	 * localizes; null and "" give false.
	 */
	public static boolean isFeverGroup(String str) {
		if (str != null && str.length() > 0) {
			if (UTF8EncodeJust(str).equalsIgnoreCase("发烧圈"))
				return true;
			else
				return false;
		} else
			return false;
	}

	public static void getTrend(float[] temp) {

		// 只比较相邻的值，不交换
		for (int i = 0; i < temp.length - 1; i++) {
			for (int j = 0; j < temp.length - 1 - i; j++) {
				if (temp[j] > temp[j + 1]) {
				}
			}

		}
	}

	/**
	 * 验证邮箱格式是否正确
	 */
	public static boolean isEmail(String email) {

		boolean flag = false;

		if (email != null && !"".equals(email)) {
			Pattern p = Pattern
					.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
			Matcher m = p.matcher(email);
			flag = m.matches();
		}

		return flag;
	}

	public static boolean isPhoneNumber(String input) {
		boolean flag = false;
		// 初步验证
		// 1.以1开头的11位数字
		// 2.带区号的电话号码，区号+ ’-‘ +7-8位号码
		// 3.带“+”号的国际通用电话号码，‘+’号+2-4位的区号+电话号码（2-4位的区号，7-8位数字的号码）
		// 4. 普通7-8位数字的电话号码
		String regex = "1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}";
		try {

			if (input != null && input.length() > 0) {
				Pattern p = Pattern.compile(regex);
				Matcher matcher = p.matcher(input);
				flag = matcher.matches();
			} else {
				flag = false;
			}
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 获取Appname和版本号码
	 */
	public static String getNameAndVersion(Context context) {
		String nameversion = "";
		try {
			// If getVersion fails it returns "", which still yields the app name followed by one
			// space; only an exception here gives "" for the whole result.
			nameversion = context.getResources().getString(R.string.app_name)
					+ " " + getVersion(context);
		} catch (Exception ex) {
			nameversion = "";
			ex.printStackTrace();
		}
		return nameversion;
	}

	/**
	 * 获取版本名称
	 */
	public static String getVersion(Context context) {
		// Reads versionName from this app's own package; a failed lookup prints the stack trace
		// and returns "".
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception ex) {
			versionName = "";
			ex.printStackTrace();
		}
		return versionName;
	}

	public static int getVersionCode(Context context) {
		// Same lookup as getVersion, but reads the integer code and returns 0 on failure.
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception ex) {
			versionCode = 0;
			ex.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * get integral part of a float data,for example x=23.4,it returns 23
	 */
	public static int returnIntegralPart(float floatdata) {
		// Rounded half up to one decimal first, as returnDecimalPart does, so 37.96 gives 38. The
		// cast then truncates toward zero: 23.4 gives 23 and -1.5 gives -1.
		return (int) new BigDecimal(floatdata).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

	}

	/**
	 * get decimal part of a float data,only one data after the point of
	 * decimal,for example,x=23.42,it returns 4
	 */
	public static int returnDecimalPart(float floatdata) {
		// 23.42 leaves about 0.42, which rounds half-up to 0.4 and returns 4. -1.5 leaves -0.5 and
		// returns -5. 37.96 leaves -0.04 after the carried 38, which returns 0.
		int integralPart = returnIntegralPart(floatdata);
		float fraction = floatdata - integralPart;
		// new BigDecimal(float) takes the fraction's exact binary value, so setScale rounds that
		// value and not its printed decimal form.
		BigDecimal bigDecimal = new BigDecimal(fraction);
		bigDecimal = bigDecimal.setScale(1,
				BigDecimal.ROUND_HALF_UP);
		float tempDecimal = bigDecimal.floatValue();
		return (int) (tempDecimal * 10);
	}

	/**
	 * 判断系统语言环境
	 */

	public static boolean isZh(Context context) {
		// Locale.getLanguage gives a lowercase code, so a Chinese locale such as zh_CN or zh_TW
		// yields "zh" and returns true.
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * Replaces the Chinese or English "online doctor" name with the localized
	 * string; any other name is returned unchanged.
	 */
	public static String onlineDoctor(String onlineDoctor, Context ctx) {
		String str = onlineDoctor;
		try {
			// A null name or context returns the input as given, and the empty catch swallows a
			// failed resource lookup, which also leaves the input unchanged.
			if (onlineDoctor == null || ctx == null) {
				str = onlineDoctor;
			} else if (onlineDoctor.equalsIgnoreCase("在线医生")
					|| onlineDoctor.equalsIgnoreCase("online doctor")) {
				str = ctx.getResources().getString(R.string.onlinedoctor);
			}
		} catch (Exception e) {
		}

		return str;
	}

}
