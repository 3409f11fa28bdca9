/*
 * Feeds an expandable list whose groups are linked user accounts followed by one extra "add
 * account" row, and whose children are each account's children records. getGroupCount adds that
 * extra group, and getGroupView, getChildrenCount and getGroup treat a position equal to the list
 * size as that row. It shows the add layout, has no children and no group object, and its click
 * goes to the AddAccountClickInterface given to the constructor. A child row is checked when its
 * id matches the application-wide BindchildrenInfoBean. Tapping a child's checkbox replaces that
 * shared value, redraws the list and sends the "com.valredor.changebaby" broadcast.
 */
package com.valredor.thermometer.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.CacheUtil;
import com.valredor.thermometer.widget.CircleImageView;

import java.util.List;

/**
 * 关联账号可展开列表适配器
 */
public class AssociateAccountListAdapter extends BaseExpandableListAdapter{
	/**
	 * Used both to inflate row layouts and to send the child-change broadcast.
	 */
	private Context mContext;
	private List<UserInfoBean> accountList;
	/**
	 * Reassigned on every bind: user avatar options for group rows, baby options for child rows.
	 */
	private DisplayImageOptions mDisplayImageOptions;
	private AddAccountClickInterface mAccountClickInterface;
	
	
	/**
	 * Implemented by the owner to react when the trailing add-account row is tapped.
	 */
	public interface AddAccountClickInterface{
		public void OnAddAccountClick();
	}

	public AssociateAccountListAdapter(List<UserInfoBean> accountList , Context mContext,AddAccountClickInterface accountClickInterface) {
		this.accountList = accountList;
		this.mContext = mContext;
		this.mAccountClickInterface = accountClickInterface;
	}
	
	/**
	 * A null or empty list is ignored, so the adapter keeps showing its previous accounts;
	 * otherwise the reference is swapped and the list redrawn.
	 */
	public void refreshData(List<UserInfoBean> list){
		if ((null != list) && (0 != list.size())) {
			accountList = list;
			notifyDataSetChanged();
		}
	}

	// 最后一组为"添加账号"条目
	@Override
	public int getGroupCount() {
		// With 3 accounts this returns 4 (the fourth is the add row); with a null or empty list it
		// returns 0, so no add row appears either.
		int groupCount = 0;
		if ((null != accountList) && accountList.size() > 0) {
			groupCount = accountList.size() + 1;
		}
		return groupCount;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int childrenCount = 0;
		// For the add row (position equal to the size) the outer test fails, so the result stays
		// 0.
		if ((null != accountList) && accountList.size() > groupPosition){
			if(accountList.size() == groupPosition)
				childrenCount = 0;
			else
				childrenCount = accountList.get(groupPosition).getChildren().size();
		} 
		return childrenCount;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null for the add row, so callers of getGroup must expect null at the last
		// position.
		Object groupObject = null;
		if ((null != accountList) && accountList.size() > groupPosition) {
			groupObject = accountList.get(groupPosition);
		} 
		return groupObject;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null for the add row or when childPosition is past that account's children.
		if((null != accountList) && accountList.size() > groupPosition){
			if(childPosition < accountList.get(groupPosition).getChildren().size())
			{
				return accountList.get(groupPosition).getChildren().get(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; child ids repeat across groups.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions (see getGroupId), so they are not stable.
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The holder is created once per inflated view and kept in its tag, so recycled views skip
		// the findViewById lookups.
		AssociateAccountViewHolder associateAccountViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.usercenter_associate_account, null);
			associateAccountViewHolder = new AssociateAccountViewHolder();
			associateAccountViewHolder.headImageView = (CircleImageView) convertView.findViewById(R.id.user_center_listview_item_header_imv);
			associateAccountViewHolder.accountTextView = (TextView) convertView.findViewById(R.id.user_center_listview_item_account_tv);
			associateAccountViewHolder.nickNameTextView = (TextView) convertView.findViewById(R.id.user_center_listview_item_nickname_tv);
			associateAccountViewHolder.statusImageView = (ImageView) convertView.findViewById(R.id.group_state);
			associateAccountViewHolder.addLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_add_account);
			associateAccountViewHolder.accountLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_account);
			convertView.setTag(associateAccountViewHolder);
		} else {
			associateAccountViewHolder = (AssociateAccountViewHolder) convertView.getTag();
		}
		associateAccountViewHolder.index = groupPosition;
		
		// A recycled view may have shown either kind of row, so each branch sets both layouts'
		// visibility; INVISIBLE still keeps the hidden layout's space.
		if ((null != accountList) && groupPosition < accountList.size()) {
			associateAccountViewHolder.addLayout.setVisibility(View.INVISIBLE);
			associateAccountViewHolder.accountLayout.setVisibility(View.VISIBLE);
			mDisplayImageOptions = CacheUtil.initUserImageLoaderOptions();
			UserInfoBean associateAccountBean = accountList.get(groupPosition);
			// The default avatar is set before any load so a recycled row never keeps the previous
			// account's picture when this account has no head URL.
			associateAccountViewHolder.headImageView.setImageResource(R.drawable.default_avatar);
			if ((null != associateAccountBean.getHead()) && !TextUtils.isEmpty(associateAccountBean.getHead().toString())) {
				String uri = associateAccountBean.getHead();
				ImageLoader.getInstance().displayImage(uri, associateAccountViewHolder.headImageView, mDisplayImageOptions);
			} 
			
			String account = associateAccountBean.getAccount();
			associateAccountViewHolder.accountTextView.setText(account);
			// Falls back to the account name when the nickname is null or empty, so the nickname
			// field is never left blank or stale.
			if((null != associateAccountBean.getNickName())&&(!TextUtils.isEmpty(associateAccountBean.getNickName().toString())))
				associateAccountViewHolder.nickNameTextView.setText(associateAccountBean.getNickName().toString());
			else
				associateAccountViewHolder.nickNameTextView.setText(account);
			
			// The arrow follows the group's expansion state passed in by the list.
			if (isExpanded) {
				associateAccountViewHolder.statusImageView.setImageResource(R.drawable.arrow_up);
			} else {
				associateAccountViewHolder.statusImageView.setImageResource(R.drawable.arrow_down);
			}
		}else{
			associateAccountViewHolder.addLayout.setVisibility(View.VISIBLE);
			associateAccountViewHolder.accountLayout.setVisibility(View.INVISIBLE);
			// Reattached on each bind; the click forwards to the callback from the constructor.
			associateAccountViewHolder.addLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mAccountClickInterface.OnAddAccountClick();
				}
			});
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Only real accounts have children, since the add row reports zero children.
		if ((null != accountList) && groupPosition < accountList.size()) {
			BabyAdapterViewHolder babyAdapterViewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.user_center_listview_item_layout, null);
				babyAdapterViewHolder = new BabyAdapterViewHolder();
				babyAdapterViewHolder.babyImv = (CircleImageView) convertView.findViewById(R.id.user_center_listview_item_head_imv);
				babyAdapterViewHolder.babyNameTv = (TextView) convertView.findViewById(R.id.user_center_listview_item_name_tv);
				babyAdapterViewHolder.checkImageView = (CheckBox) convertView.findViewById(R.id.check_children);
				babyAdapterViewHolder.rightImageView = (ImageView) convertView.findViewById(R.id.user_center_listview_item_right_iv);
				convertView.setTag(babyAdapterViewHolder);
			}else {
				babyAdapterViewHolder = (BabyAdapterViewHolder) convertView.getTag();
			}
			
			mDisplayImageOptions = CacheUtil.initBabyImageLoaderOptions();
			if ((null != accountList) && accountList.size() > groupPosition) {
				
				final ChildrenInfoBean currentBaby = accountList.get(groupPosition).getChildren().get(childPosition);
				// Every bind sets the checkbox explicitly because a recycled row keeps its old
				// checked state; the match ignores case and compares the bound child's id with
				// this child's childId.
				if(KzyApplication.getInstance().BindchildrenInfoBean == null){
					babyAdapterViewHolder.checkImageView.setChecked(false);
				}else if (KzyApplication.getInstance().BindchildrenInfoBean.getId().equalsIgnoreCase(currentBaby.getChildId())) {
					babyAdapterViewHolder.checkImageView.setChecked(true);
				}else {
					babyAdapterViewHolder.checkImageView.setChecked(false);
				}
				
				
				babyAdapterViewHolder.checkImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Replaces the application-wide bound child; this is the same object the
						// row holds, not a copy.
						KzyApplication.getInstance().BindchildrenInfoBean = currentBaby;
						// Copying childId into id makes the getId/getChildId comparison above
						// match this child on the redraw that follows.
						KzyApplication.getInstance().BindchildrenInfoBean.setId(currentBaby.getChildId());
						// Redraws every row so the previously checked child becomes unchecked.
						notifyDataSetChanged();
						// Tells other components that the bound child changed.
						Intent intent = new Intent();
						intent.setAction("com.valredor.changebaby");
						mContext.sendBroadcast(intent);
					}
				});
				
				// The right-hand arrow from the shared row layout is hidden in this list.
				babyAdapterViewHolder.rightImageView.setVisibility(View.INVISIBLE);
				babyAdapterViewHolder.babyNameTv.setText(currentBaby.getName());
				// Default picture first, for the same recycling reason as the group avatar.
				babyAdapterViewHolder.babyImv.setImageResource(R.drawable.default_baby_avatar);
				// url stays empty unless the child has a non-empty avatar.
				String url = "";
				if ((null != currentBaby.getAvatar()) && !TextUtils.isEmpty(currentBaby.getAvatar())) {
					url = currentBaby.getAvatar();
				} 
				ImageLoader.getInstance().displayImage(url, babyAdapterViewHolder.babyImv, mDisplayImageOptions);
			}
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class AssociateAccountViewHolder {
		private CircleImageView headImageView;
		private TextView accountTextView;
		private TextView nickNameTextView;
		private ImageView statusImageView;
		private LinearLayout addLayout;
		private LinearLayout accountLayout;
		public int index;
	}
	
	private final class BabyAdapterViewHolder {
		CircleImageView babyImv;
		TextView babyNameTv;
		CheckBox checkImageView;
		ImageView rightImageView;
		int index;
	}
}
