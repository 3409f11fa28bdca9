/*
 * Lists every chat conversation, newest first. refresh rebuilds the shared list from the chat
 * manager and sorts it by the time of each conversation's last message. The adapter reads that
 * same list on every draw. Rows for one-to-one chats start with the account and let
 * EaseUserInfoLoader fill in the nickname and avatar. Group rows use the group name and the
 * default avatar. refresh is called from onCreateView and may also be called before the view
 * exists, in which case only the data is updated.
 */
package com.valredor.thermometer.easemob.chatui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.movement.EaseUserInfoLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表：单聊显示对方昵称头像，群聊显示群名，以及最后一条消息和未读数
 */
public class ChatAllHistoryFragment extends Fragment {

	/** 连接错误提示条 */
	public View errorItem;
	/**
	 * Exposed with errorItem so the hosting screen can show a connection error message.
	 */
	public TextView errorText;
	/**
	 * The list is cleared and refilled in place, never replaced, because the adapter reads this
	 * same object.
	 */
	private final List<EMConversation> mConversations = new ArrayList<EMConversation>();
	private BaseAdapter mAdapter;

	/**
	 * Both arguments are ignored; every call returns a fresh fragment with no arguments.
	 */
	public static ChatAllHistoryFragment newInstance(String tag, int index) {
		return new ChatAllHistoryFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_conversation_history, container, false);
		errorItem = v.findViewById(R.id.rl_error_item);
		errorText = (TextView) v.findViewById(R.id.tv_connect_errormsg);
		mAdapter = new ConversationAdapter();
		((ListView) v.findViewById(R.id.list)).setAdapter(mAdapter);
		// Runs after the adapter is attached so the first layout already has the data and a change
		// notification.
		refresh();
		return v;
	}

	/** 重新读取会话，最新的在前；界面未创建时只更新数据 */
	public void refresh() {
		mConversations.clear();
		mConversations.addAll(EMChatManager.getInstance().getAllConversations().values());
		Collections.sort(mConversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// Comparing b to a sorts in descending order: with last-message times 100 and 200,
				// the 200 conversation comes first.
				return Long.valueOf(time(b)).compareTo(time(a));
			}
		});
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private static long time(EMConversation conversation) {
		EMMessage last = conversation.getLastMessage();
		// A conversation with no messages gets Long.MAX_VALUE and so sorts above every
		// conversation that has messages.
		return last == null ? Long.MAX_VALUE : last.getMsgTime();
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mConversations.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return mConversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field below is set on each call to clear the
			// previous row's content.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_chat_history, parent, false);
			}
			EMConversation conversation = getItem(position);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
			if (conversation.isGroup()) {
				EMGroup group = EMGroupManager.getInstance().getGroup(conversation.getUserName());
				// If the group is not known locally, the raw group id is shown in its place.
				name.setText(group == null ? conversation.getUserName() : group.getGroupName());
				avatar.setImageResource(R.drawable.default_avatar);
			} else {
				// The account is shown at once; the loader may replace it with the nickname and
				// also sets the avatar.
				name.setText(conversation.getUserName());
				EaseUserInfoLoader.getInstance(getActivity()).loadEaseInfo(name, avatar, conversation.getUserName(), null);
			}
			EMMessage last = conversation.getLastMessage();
			((TextView) convertView.findViewById(R.id.message)).setText(last == null ? "" : last.getText());
			TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
			// INVISIBLE rather than GONE keeps the badge's space, so row layout stays the same
			// whether or not there are unread messages.
			unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
