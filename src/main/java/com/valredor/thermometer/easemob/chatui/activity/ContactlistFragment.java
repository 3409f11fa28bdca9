/*
 * Shows the friends held in KzyApplication's contact map, sorted by name and without the two
 * special entries keyed "item_new_friends" and "item_groups". refresh copies the map's values into
 * a local list that the adapter reads. A progress bar stays visible until the map is non-null.
 * Friends with a nickname show it with their stored avatar; those without show their chat account,
 * and EaseUserInfoLoader fetches the rest. refresh can run before onCreateView, in which case only
 * the list is updated.
 */
package com.valredor.thermometer.easemob.chatui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.easemob.chatui.domain.User;
import com.valredor.thermometer.easemob.chatui.utils.UserUtils;
import com.valredor.thermometer.movement.EaseUserInfoLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 好友列表：KzyApplication 中的好友（不含 item_new_friends、item_groups），按名字排序
 */
public class ContactlistFragment extends Fragment {

	/** 好友列表加载完成前显示 */
	public View progressBar;
	private MainActivity mActivity;
	/**
	 * Filled in place by refresh and read by the adapter.
	 */
	private final List<User> mContacts = new ArrayList<User>();
	private BaseAdapter mAdapter;

	/**
	 * Both arguments are ignored.
	 */
	public static ContactlistFragment newInstance(String tag, int index) {
		return new ContactlistFragment();
	}

	public void setActivity(MainActivity activity) {
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_contact_list, container, false);
		progressBar = v.findViewById(R.id.progress_bar);
		mAdapter = new ContactAdapter();
		((ListView) v.findViewById(R.id.list)).setAdapter(mAdapter);
		refresh();
		return v;
	}

	public void refresh() {
		Map<String, User> contacts = KzyApplication.getInstance().getContactList();
		mContacts.clear();
		if (contacts != null) {
			for (Map.Entry<String, User> entry : contacts.entrySet()) {
				// These two keys mark special entries in the map, not friends, and are never shown
				// as rows.
				if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups")) {
					mContacts.add(entry.getValue());
				}
			}
		}
		Collections.sort(mContacts, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				// String.valueOf turns a missing name into the text "null", so a friend without a
				// nickname sorts as if named "null", between "Nina" and "Oscar", without any
				// NullPointerException.
				return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
			}
		});
		if (mAdapter != null) {
			// mAdapter is set in onCreateView together with progressBar, so progressBar is
			// non-null here. A null map leaves the spinner showing to mean still loading, while an
			// empty map hides it.
			if (contacts != null) {
				progressBar.setVisibility(View.GONE);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mContacts.size();
		}

		@Override
		public User getItem(int position) {
			return mContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_chat_user, parent, false);
				// The checkbox from the shared row layout is hidden only on inflation; recycled
				// rows already have it hidden.
				convertView.findViewById(R.id.user_check).setVisibility(View.GONE);
			}
			User user = getItem(position);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
			if (TextUtils.isEmpty(user.getName())) {
				// 未取到昵称的好友只有聊天账号，昵称和头像向服务器查询
				name.setText(user.getEaseUser());
				EaseUserInfoLoader.getInstance(getActivity()).loadEaseInfo(name, avatar, user.getEaseUser(), null);
			} else {
				name.setText(user.getName());
				// Named friends use the stored avatar address; an empty address falls back to the
				// default avatar.
				UserUtils.setUserAvatarWithNoLocalCache(getActivity(), user.getHead(), avatar);
			}
			return convertView;
		}
	}
}
