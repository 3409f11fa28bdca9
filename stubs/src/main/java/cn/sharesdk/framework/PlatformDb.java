// Stand-in for ShareSDK (sign-in is not rebuilt): the signed-in user of a platform, kept in the app's preferences
// as ShareSDK keeps its authorizations across runs.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences prefs;

	PlatformDb(Context context, String name) {
		prefs = context.getApplicationContext().getSharedPreferences("sharesdk_" + name, Context.MODE_PRIVATE);
	}

	void set(String userId, String userName, String userIcon) {
		prefs.edit().putString("userId", userId).putString("userName", userName).putString("userIcon", userIcon).commit();
	}

	public String getUserId() {
		return prefs.getString("userId", null);
	}

	public String getUserName() {
		return prefs.getString("userName", null);
	}

	public String getUserIcon() {
		return prefs.getString("userIcon", null);
	}
}
