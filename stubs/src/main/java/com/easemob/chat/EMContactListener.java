// Stand-in for the Easemob chat SDK (com.easemob): events of the logged-in user's contacts.
package com.easemob.chat;

public interface EMContactListener {
	/** The user accepted the logged-in user's friend request and is now a contact. */
	void onContactAgreed(String username);
}
