// Stand-in for the Easemob chat SDK (com.easemob): the logged-in user's contacts and friend requests.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.List;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();
	private volatile EMContactListener listener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
	}

	/** Contact names in lower case. */
	public List<String> getContactUserNames() throws EaseMobException {
		return EMChatServer.getInstance().getContacts(EMChatManager.getInstance().requireUser());
	}

	/** Sends a friend request, which the service accepts at once: the listener hears that the user agreed. */
	public void addContact(String username, String reason) throws EaseMobException {
		EMChatServer.getInstance().addContact(EMChatManager.getInstance().requireUser(), username);
		EMContactListener l = listener;
		if (l != null)
			l.onContactAgreed(EMChatServer.key(username));
	}
}
