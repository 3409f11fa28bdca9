/*
 * Keeps the chat account and password in memory and drives login to and logout from the
 * EMChatManager chat service. Setting the password starts a login when both credentials are
 * present and the service's current user is a different account. Logout clears the credentials and
 * the chat notification only after the service reports success. onInit stores the application
 * context that the inner notifier needs to cancel its notification.
 */
package com.valredor.thermometer.easemob.applib.controller;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信 SDK 帮助类：保存聊天账号与密码，初始化、登出，提供通知管理
 */
public class HXSDKHelper {

	private static HXSDKHelper me = null;

	protected Context appContext = null;
	private String hxId = null;
	private String password = null;
	private final HXNotifier notifier = new HXNotifier();

	public HXSDKHelper() {
		// getInstance returns the most recently constructed helper, and null until one has been
		// created.
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/** 可重复调用 */
	public synchronized boolean onInit(Context context) {
		appContext = context.getApplicationContext();
		return true;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public boolean isLogined() {
		// This only reflects the stored credentials: it is true when both are non-empty, whatever
		// the chat service's own login state is.
		return !TextUtils.isEmpty(hxId) && !TextUtils.isEmpty(password);
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public String getPassword() {
		return password;
	}

	/** 账号与密码都已设置而聊天服务未登录时（如恢复上次的登录状态），自动登录聊天服务 */
	public void setPassword(String password) {
		this.password = password;
		// String.valueOf turns a null current user into the text "null", so with no one logged in
		// the compare fails and login runs. The match ignores case, and the login callbacks
		// discard both success and error.
		if (isLogined() && !hxId.equalsIgnoreCase(String.valueOf(EMChatManager.getInstance().getCurrentUser()))) {
			EMChatManager.getInstance().login(hxId, password, new EMCallBack() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
				}
			});
		}
	}

	/** 登出聊天服务，清除账号与密码后回调 */
	public void logout(final EMCallBack callback) {
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				// These are cleared only in onSuccess; after onError the credentials stay set and
				// isLogined remains true.
				hxId = null;
				password = null;
				notifier.reset();
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}
		});
	}

	/** 聊天消息通知 */
	public class HXNotifier {
		public static final int NOTIFY_ID = 341;

		/** 清除聊天通知 */
		public void reset() {
			// Before onInit has stored a context, reset does nothing.
			if (appContext != null) {
				((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
			}
		}
	}
}
