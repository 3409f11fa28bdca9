// Stand-in for the Easemob chat SDK (com.easemob): the logged-in user's chat groups.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private final List<EMGroup> groups = new ArrayList<EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
		String user = EMChatManager.getInstance().getCurrentUser();
		synchronized (this) {
			groups.clear();
			if (user != null)
				groups.addAll(EMChatServer.getInstance().getGroups(user));
		}
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		EMChatManager.getInstance().requireUser();
		loadAllGroups();
		return getAllGroups();
	}

	/** Groups known since the last load or creation. */
	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups);
	}

	/** A known group by id, or null. */
	public synchronized EMGroup getGroup(String groupId) {
		for (EMGroup g : groups)
			if (g.getGroupId().equals(groupId))
				return g;
		return null;
	}

	/** Creates a group of the logged-in user and the given members. */
	public EMGroup createGroup(String groupName, String desc, String[] members) throws EaseMobException {
		EMGroup group = EMChatServer.getInstance().createGroup(EMChatManager.getInstance().requireUser(), groupName,
				desc, members);
		synchronized (this) {
			groups.add(group);
		}
		return group;
	}

	synchronized void clear() {
		groups.clear();
	}
}
