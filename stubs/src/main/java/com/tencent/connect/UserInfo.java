// Stand-in for the Tencent QQ SDK (sign-in and sharing are not rebuilt): the profile of the signed-in user, from
// the Java system properties stub.qq.nickname and stub.qq.figureurl (see Tencent).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!token.isSessionValid()) {
					listener.onError(new UiError(100030, "session not valid"));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("ret", 0)
							.put("nickname", System.getProperty("stub.qq.nickname", token.getOpenId()))
							.put("figureurl_qq_2", System.getProperty("stub.qq.figureurl", "")));
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage()));
				}
			}
		});
	}
}
