// Stand-in for the Easemob chat SDK (com.easemob): the chat service itself, kept in memory in this process.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Chat users with passwords, contacts, groups and conversations. As the service does by default,
 * a friend request is accepted when it is sent.
 * User names are kept in lower case. The public methods let a backend stand-in, a test or the
 * start register users and play the other side of a chat.
 */
public class EMChatServer {
	private static final EMChatServer instance = new EMChatServer();

	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private long nextGroupId = 100000001L;

	public static EMChatServer getInstance() {
		return instance;
	}

	static String key(String user) {
		return user == null ? "" : user.trim().toLowerCase(Locale.US);
	}

	/** Registers a chat user, or changes the password of a registered one. */
	public synchronized void register(String user, String pwd) {
		passwords.put(key(user), pwd);
	}

	public synchronized boolean isRegistered(String user) {
		return passwords.containsKey(key(user));
	}

	/** Forgets every user, contact, group and message. */
	public synchronized void reset() {
		passwords.clear();
		contacts.clear();
		groups.clear();
		conversations.clear();
	}

	synchronized boolean checkPassword(String user, String pwd) {
		String stored = passwords.get(key(user));
		return stored != null && stored.equals(pwd);
	}

	public synchronized List<String> getContacts(String user) {
		Set<String> set = contacts.get(key(user));
		return set == null ? new ArrayList<String>() : new ArrayList<String>(set);
	}

	/** from asks to for friendship; accepted at once, so both become each other's contacts. */
	synchronized void addContact(String from, String to) throws EaseMobException {
		if (!isRegistered(to))
			throw new EaseMobException("user not found: " + to);
		if (key(to).equals(key(from)))
			throw new EaseMobException("cannot add yourself");
		contactsOf(from).add(key(to));
		contactsOf(to).add(key(from));
	}

	private Set<String> contactsOf(String user) {
		Set<String> set = contacts.get(key(user));
		if (set == null)
			contacts.put(key(user), set = new LinkedHashSet<String>());
		return set;
	}

	synchronized EMGroup createGroup(String owner, String name, String desc, String[] members) throws EaseMobException {
		List<String> all = new ArrayList<String>();
		all.add(key(owner));
		for (String m : members) {
			if (!isRegistered(m))
				throw new EaseMobException("user not found: " + m);
			if (!all.contains(key(m)))
				all.add(key(m));
		}
		EMGroup group = new EMGroup(String.valueOf(nextGroupId++), name, desc, key(owner), all);
		groups.put(group.getGroupId(), group);
		return group;
	}

	public synchronized List<EMGroup> getGroups(String user) {
		List<EMGroup> list = new ArrayList<EMGroup>();
		for (EMGroup g : groups.values())
			if (g.getMembers().contains(key(user)))
				list.add(g);
		return list;
	}

	/**
	 * Delivers a text message from a user to a user or a group id; it lands in the conversation
	 * lists of the receivers (unread) and of the sender. False if the receiver is unknown.
	 */
	public boolean sendMessage(String from, String to, String text) {
		List<String> receivers = new ArrayList<String>();
		synchronized (this) {
			EMGroup group = groups.get(to);
			EMMessage message = new EMMessage(key(from), group == null ? key(to) : to, text);
			if (group != null) {
				for (String m : group.getMembers()) {
					conversation(m, to, true).addMessage(message, m.equals(key(from)));
					receivers.add(m);
				}
				receivers.remove(key(from));
			} else if (isRegistered(to)) {
				conversation(to, from, false).addMessage(message, false);
				conversation(from, to, false).addMessage(message, true);
				receivers.add(key(to));
			} else {
				return false;
			}
		}
		for (String r : receivers)
			EMChatManager.getInstance().delivered(r);
		return true;
	}

	synchronized EMConversation openConversation(String user, String with) {
		return conversation(user, with, groups.containsKey(with));
	}

	private EMConversation conversation(String user, String with, boolean isGroup) {
		Map<String, EMConversation> map = conversationsOf(user);
		String name = isGroup ? with : key(with);
		EMConversation c = map.get(name);
		if (c == null)
			map.put(name, c = new EMConversation(name, isGroup));
		return c;
	}

	synchronized Map<String, EMConversation> conversationsOf(String user) {
		Map<String, EMConversation> map = conversations.get(key(user));
		if (map == null)
			conversations.put(key(user), map = new LinkedHashMap<String, EMConversation>());
		return map;
	}
}
