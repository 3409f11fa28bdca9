/*
 * Builds a checkable list from the friend map, leaving out the "item_new_friends" and
 * "item_groups" entries, and creates a chat group from the checked friends when save is tapped.
 * The group name joins the user's display name with each member's nickname, or the member's
 * account when there is no nickname. Creation runs on a worker thread behind a modal progress
 * dialog. On success it broadcasts a conversation refresh and finishes with the new group id as
 * the result. On failure it shows the error and leaves the screen open.
 */
package com.valredor.thermometer.easemob.chatui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.valredor.thermometer.bean.EaseInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.easemob.chatui.adapter.AddContactAdapter;
import com.valredor.thermometer.easemob.chatui.domain.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 从好友中勾选成员，建群并打开群会话；群名为自己和成员的昵称
 */
public class GroupPickContactsActivity extends BaseFragmentActivity {

	private AddContactAdapter mAdapter;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pick_contacts);
		List<EaseInfoBean> contacts = new ArrayList<EaseInfoBean>();
		Map<String, User> map = KzyApplication.getInstance().getContactList();
		if (map != null) {
			for (Map.Entry<String, User> entry : map.entrySet()) {
				if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups")) {
					EaseInfoBean bean = new EaseInfoBean();
					// The map key, which is the chat account, becomes easeUser, and the adapter
					// tracks checked rows by that value.
					bean.setEaseUser(entry.getKey());
					bean.setNickName(entry.getValue().getName());
					bean.setHead(entry.getValue().getHead());
					contacts.add(bean);
				}
			}
		}
		mAdapter = new AddContactAdapter(contacts, this);
		((ListView) findViewById(R.id.list)).setAdapter(mAdapter);
	}

	/** 确定：至少选一人 */
	public void save(View v) {
		// Returned in the list's display order, which is the order the members and name parts are
		// built in below.
		final List<EaseInfoBean> picked = mAdapter.toAddFriendEaseBeans();
		if (picked.isEmpty()) {
			Toast.makeText(this, R.string.group_pick_none, Toast.LENGTH_SHORT).show();
			return;
		}
		final String[] members = new String[picked.size()];
		// For example, display name "Ann" with picks nicknamed "Bo" and one with no nickname and
		// account "u2" gives "Ann, Bo, u2".
		StringBuilder name = new StringBuilder(KzyApplication.getInstance().userInfo.getDisplayName());
		for (int i = 0; i < members.length; i++) {
			members[i] = picked.get(i).getEaseUser();
			String nick = picked.get(i).getNickName();
			name.append(", ").append(TextUtils.isEmpty(nick) ? members[i] : nick);
		}
		final String groupName = name.toString();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.group_creating));
		// Touching outside does not dismiss the dialog, which keeps the user from tapping save
		// again while the group is being created.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		// createGroup is a blocking network call, so it runs off the UI thread. Dialog and result
		// changes go back to the UI thread through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					final EMGroup group = EMGroupManager.getInstance().createGroup(groupName, "", members);
					// This runs before the refresh broadcast, so the conversation list, which is
					// rebuilt from the chat manager's conversations, can already include the new
					// group.
					EMChatManager.getInstance().getConversation(group.getGroupId());
					// This is the same action that new-message events send, so the conversation
					// list reloads.
					sendBroadcast(new Intent("com.valredor.chat.refresh"));
					runOnUiThread(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							// The caller receives the new group's id under "groupId".
							setResult(RESULT_OK, new Intent().putExtra("groupId", group.getGroupId()));
							finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							// The exception message is appended to the failure text. The activity
							// stays open with the selection intact, so the user can try again.
							Toast.makeText(getApplicationContext(), getString(R.string.group_create_failed) + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
}
