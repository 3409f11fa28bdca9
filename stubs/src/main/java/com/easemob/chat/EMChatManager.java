// Stand-in for the Easemob chat SDK (com.easemob): the chat client, talking to the in-process EMChatServer.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
	/** onError code of login with an unknown user or a wrong password. */
	public static final int ERROR_INVALID_PASSWORD = 202;
	/** onError code of a download that failed before an HTTP answer. */
	public static final int ERROR_DOWNLOAD = -1;

	private static final EMChatManager instance = new EMChatManager();
	private final EMChatServer server = EMChatServer.getInstance();
	private volatile String currentUser;
	private Map<String, EMConversation> conversations;
	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Answers on the caller's thread. */
	public void login(String user, String pwd, EMCallBack callback) {
		if (server.checkPassword(user, pwd)) {
			synchronized (this) {
				currentUser = EMChatServer.key(user);
				conversations = null;
			}
			callback.onSuccess();
		} else {
			callback.onError(ERROR_INVALID_PASSWORD, "invalid user or password");
		}
	}

	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
			conversations = null;
		}
		EMGroupManager.getInstance().clear();
		callback.onSuccess();
	}

	/** The logged-in user (lower case), or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	String requireUser() throws EaseMobException {
		String user = currentUser;
		if (user == null)
			throw new EaseMobException("not logged in");
		return user;
	}

	/** Joins the logged-in user's conversations; messages delivered later show up in them. */
	public void loadAllConversations() {
		String user = currentUser;
		Map<String, EMConversation> map = user == null ? null : server.conversationsOf(user);
		synchronized (this) {
			conversations = map;
		}
	}

	/** Loaded conversations by user name or group id, empty before loadAllConversations. */
	public Map<String, EMConversation> getAllConversations() {
		synchronized (server) {
			synchronized (this) {
				return conversations == null ? new LinkedHashMap<String, EMConversation>()
						: new LinkedHashMap<String, EMConversation>(conversations);
			}
		}
	}

	/** The conversation with a user or group id, opened empty when there is none yet. */
	public EMConversation getConversation(String username) {
		return server.openConversation(currentUser, username);
	}

	/** Adds a listener of new messages; one added already is not added again. */
	public void registerEventListener(EMEventListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/** Tells the listeners when a message reached the logged-in user. */
	void delivered(String to) {
		if (to.equals(currentUser))
			for (EMEventListener l : listeners)
				l.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage));
	}

	/** The nick only shows in push notifications, which this stand-in has none of. */
	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	/** The real client counts foreground screens for its notifications; nothing to do here. */
	public void activityResumed() {
	}

	/** Fetches remoteUrl to localUrl over HTTP on a worker thread. */
	public void downloadFile(final String remoteUrl, final String localUrl, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
					if (headers != null)
						for (Map.Entry<String, String> h : headers.entrySet())
							conn.setRequestProperty(h.getKey(), h.getValue());
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						callback.onError(code, conn.getResponseMessage());
						return;
					}
					long total = conn.getContentLength();
					File file = new File(localUrl);
					if (file.getParentFile() != null)
						file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long done = 0;
						int n, last = -1;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
							done += n;
							int progress = total > 0 ? (int) (done * 100 / total) : 0;
							if (progress != last) {
								last = progress;
								callback.onProgress(progress, null);
							}
						}
					} finally {
						in.close();
						out.close();
					}
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(ERROR_DOWNLOAD, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}
}
