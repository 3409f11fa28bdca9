/*
 * Adapter for a list of users with an avatar, a name and a checkbox. Checked state lives in a set
 * of chat accounts, not in the row views, so it survives view recycling and list replacement.
 * getView rebinds the checkbox for each row. toAddFriendEaseBeans returns the checked beans in the
 * current list order. Changes to the set are synchronized on the set itself.
 */
package com.valredor.thermometer.easemob.chatui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredor.thermometer.bean.EaseInfoBean;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.easemob.chatui.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 可勾选的用户列表：头像、昵称、勾选框，勾选状态按 easeUser 记录
 */
public class AddContactAdapter extends BaseAdapter {

	private List<EaseInfoBean> mList;
	private Context mContext;
	/**
	 * Keyed by easeUser, so two beans with the same account are checked and unchecked together.
	 */
	private final Set<String> mChecked = new HashSet<String>();

	public AddContactAdapter(List<EaseInfoBean> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public EaseInfoBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_chat_user, parent, false);
		}
		final EaseInfoBean bean = getItem(position);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.user_check);
		// The old listener is removed before setChecked, otherwise a recycled view's listener from
		// its previous row would add or remove that row's account.
		check.setOnCheckedChangeListener(null);
		((TextView) convertView.findViewById(R.id.name)).setText(TextUtils.isEmpty(bean.getNickName()) ? bean.getEaseUser() : bean.getNickName());
		check.setChecked(mChecked.contains(bean.getEaseUser()));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				synchronized (mChecked) {
					if (isChecked) {
						mChecked.add(bean.getEaseUser());
					} else {
						mChecked.remove(bean.getEaseUser());
					}
				}
			}
		});
		UserUtils.setUserAvatarWithNoLocalCache(mContext, bean.getHead(), (ImageView) convertView.findViewById(R.id.user_avatar));
		return convertView;
	}

	/** 已勾选的用户，按列表顺序 */
	public List<EaseInfoBean> toAddFriendEaseBeans() {
		List<EaseInfoBean> checked = new ArrayList<EaseInfoBean>();
		synchronized (mChecked) {
			for (EaseInfoBean bean : mList) {
				if (mChecked.contains(bean.getEaseUser())) {
					checked.add(bean);
				}
			}
		}
		return checked;
	}

	/**
	 * Checked accounts are kept across the replacement, so a user who reappears in the new list
	 * stays checked.
	 */
	public void refreshListView(List<EaseInfoBean> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void removeAllCheck() {
		synchronized (mChecked) {
			mChecked.clear();
		}
		notifyDataSetChanged();
	}
}
