// Stand-in for the Sina Weibo SDK (sign-in and sharing are not rebuilt): a post is reported done, as the new status,
// on the main looper.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StatusesAPI {
	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Nothing is sent to Weibo here, and the coordinates and the bitmap of upload are ignored. The
	 * real SDK posts them over the network.
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, listener);
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		post(content, listener);
	}

	private void post(final String content, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!accessToken.isSessionValid()) {
					listener.onWeiboException(new WeiboException("session not valid"));
					return;
				}
				try {
					listener.onComplete(new JSONObject()
							.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()))
							.put("id", Long.toString(System.currentTimeMillis())).put("text", content).toString());
				} catch (JSONException e) {
					listener.onWeiboException(new WeiboException(e.getMessage()));
				}
			}
		});
	}
}
