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

	/** Tells the logged-in user's listener that user accepted its request. */
	void agreed(String requester, String user) {
		EMContactListener l = listener;
		if (l != null && EMChatServer.key(requester).equals(EMChatManager.getInstance().getCurrentUser()))
			l.onContactAgreed(EMChatServer.key(user));
	}

	/** Contact names in lower case. */
	public List<String> getContactUserNames() throws EaseMobException {
		return EMChatServer.getInstance().getContacts(EMChatManager.getInstance().requireUser());
	}

	/** Sends a friend request; the user becomes a contact once the other side accepts it. */
	public void addContact(String username, String reason) throws EaseMobException {
		EMChatServer.getInstance().requestContact(EMChatManager.getInstance().requireUser(), username, reason);
	}
}
