// Stand-in for ShareSDK (sign-in is not rebuilt): hands out the platforms; see Platform for the settings that sign a user in.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null)
			platforms.put(name, platform = new Platform(name));
		return platform;
	}
}
