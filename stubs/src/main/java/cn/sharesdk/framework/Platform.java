// Stand-in for ShareSDK (sign-in is not rebuilt): authorize() signs in the user set by the Java system properties
// stub.<name>.userid, stub.<name>.username and stub.<name>.usericon (<name> the platform name in lower case,
// e.g. stub.facebook.userid), or cancels when no user id is set; answers on the main looper. The user stays
// signed in (isValid) on later runs, as with ShareSDK.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.name = name;
		db = new PlatformDb(context, name);
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String prefix = "stub." + name.toLowerCase(Locale.US) + ".";
				String userId = System.getProperty(prefix + "userid");
				if (userId != null) {
					db.set(userId, System.getProperty(prefix + "username", userId), System.getProperty(prefix + "usericon", ""));
					if (listener != null)
						listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
				} else if (listener != null) {
					listener.onCancel(Platform.this, ACTION_AUTHORIZING);
				}
			}
		});
	}
}
