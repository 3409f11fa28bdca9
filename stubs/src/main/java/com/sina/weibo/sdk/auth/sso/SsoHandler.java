// Stand-in for the Sina Weibo SDK (sign-in and sharing are not rebuilt): signs in the user whose id is the Java
// system property stub.weibo.uid (name stub.weibo.username), or cancels when it is not set; answers on the main looper.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String uid = System.getProperty("stub.weibo.uid");
				if (uid == null) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("uid", uid);
				values.putString("userName", System.getProperty("stub.weibo.username", uid));
				values.putString("access_token", UUID.randomUUID().toString());
				values.putString("expires_in", "7776000");
				listener.onComplete(values);
			}
		});
	}

	/** No Weibo screen is started, so there is no result to take. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
