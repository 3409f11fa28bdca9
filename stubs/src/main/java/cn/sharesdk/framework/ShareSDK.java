// Stand-in for ShareSDK (sign-in is not rebuilt): hands out the platforms; see Platform for the settings that sign a user in.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
