// Stand-in for the Sina Weibo SDK (sign-in and sharing are not rebuilt): the app's registration with Weibo.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
