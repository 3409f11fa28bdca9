/*
 * Lists one account's children as rows with a name, picture and checkbox, and keeps the
 * application-wide current child in KzyApplication in step with the list. A row is checked only
 * when BindchildrenInfoBean is null and its id equals childrenInfoBean's id. When neither is set,
 * binding position 0 makes that child current, saves it and resets fever timing and the
 * MainActivity live graph. Tapping a checkbox clears the bound child, makes that row current,
 * saves it, redraws and sends the "com.valredor.changemybaby" broadcast.
 */
package com.valredor.thermometer.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.ACache;
import com.valredor.thermometer.util.CacheUtil;
import com.valredor.thermometer.util.SpUtil;
import com.valredor.thermometer.widget.CircleImageView;

import java.util.List;

/**
 * 宝宝列表适配器
 */
public class BabysListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChildrenInfoBean> childrenList;
	private DisplayImageOptions mDisplayImageOptions;
	private ACache aCache;

	public BabysListAdapter(List<ChildrenInfoBean> childrenList, Context mContext) {
		this.childrenList = childrenList;
		this.mContext = mContext;
	}
	
	/**
	 * Swaps the list only when it is non-null and non-empty.
	 */
	private void refresh(List<ChildrenInfoBean> list) {
		if ((null != list) && (0 != list.size())) {
			childrenList = list;
		}
	}

	@Override
	public int getCount() {
		// childrenList must be non-null here, since size() is called on it directly.
		return childrenList.size();
	}

	@Override
	public ChildrenInfoBean getItem(int position) {
		return childrenList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BabyAdapterViewHolder babyAdapterViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_center_listview_item_layout, null);
			babyAdapterViewHolder = new BabyAdapterViewHolder();
			babyAdapterViewHolder.babyImv = (CircleImageView) convertView
					.findViewById(R.id.user_center_listview_item_head_imv);
			babyAdapterViewHolder.babyNameTv = (TextView) convertView
					.findViewById(R.id.user_center_listview_item_name_tv);
			babyAdapterViewHolder.checkImageView = (CheckBox) convertView
					.findViewById(R.id.check_children);
			convertView.setTag(babyAdapterViewHolder);
		} else {
			babyAdapterViewHolder = (BabyAdapterViewHolder) convertView.getTag();
		}
		mDisplayImageOptions = CacheUtil.initBabyImageLoaderOptions();
		final ChildrenInfoBean currentBaby = getItem(position);
		aCache = ACache.get(mContext);
		// The listener is rebuilt on each bind so it captures this row's child, not the one a
		// recycled view held before.
		babyAdapterViewHolder.checkImageView.setOnClickListener(changeBaby(position, babyAdapterViewHolder, currentBaby));

		boolean bCheckState = false;

    	// A child bound from the associate-account list takes precedence: while it is set, no row
    	// here is checked.
    	if (KzyApplication.getInstance().BindchildrenInfoBean == null) {
			if (KzyApplication.getInstance().childrenInfoBean == null) {
				// 尚未选中宝宝时默认选中第一个
				if (position == 0) {
					// The default happens during drawing. With 3 children and none chosen, binding
					// row 0 checks it and saves it; after that childrenInfoBean is non-null, so
					// this branch does not run again. The cast below requires mContext to be
					// MainActivity.
					bCheckState = true;
					KzyApplication.getInstance().childrenInfoBean = currentBaby;
					KzyApplication.getInstance().saveBabyInfo(currentBaby);
					SpUtil.resetFeverTime(mContext);
					((MainActivity) mContext).resetRealTimeLineGraph();
				}

			}else {
				// Compares with equals, so unlike the associate-account list the match is
				// case-sensitive.
				if (KzyApplication.getInstance().childrenInfoBean.getId().equals(currentBaby.getId())) {
					bCheckState = true;
				}else {
					bCheckState = false;
				}
			}
		}else {
			bCheckState = false;
		}

		// Set on every bind because a recycled checkbox keeps its previous state.
		babyAdapterViewHolder.checkImageView.setChecked(bCheckState);
		babyAdapterViewHolder.babyNameTv.setText(currentBaby.getName());
		babyAdapterViewHolder.babyImv.setImageResource(R.drawable.default_baby_avatar);
		String url = "";
		if ((null != currentBaby.getPhoto()) && !TextUtils.isEmpty(currentBaby.getPhoto().toString())) {
			url = currentBaby.getPhoto();
		} 
		ImageLoader.getInstance().displayImage(url, babyAdapterViewHolder.babyImv, mDisplayImageOptions);
		
		return convertView;
	}

	private View.OnClickListener changeBaby(final int position , BabyAdapterViewHolder babyAdapterViewHolder, final ChildrenInfoBean currentBaby) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the bound child lets the check at the top of getView show this choice
				// on the redraw.
				KzyApplication.getInstance().BindchildrenInfoBean = null;
				KzyApplication.getInstance().childrenInfoBean = currentBaby;
				KzyApplication.getInstance().saveBabyInfo(currentBaby);
				notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setAction("com.valredor.changemybaby");
				mContext.sendBroadcast(intent);
			}
		};
	}

	/**
	 * The list reference is replaced by the argument before refresh runs; notifyDataSetInvalidated
	 * then makes the list rebuild its rows.
	 */
	public void refreshData(List<ChildrenInfoBean> list) {
		childrenList = list;
		refresh(list);
		notifyDataSetInvalidated();
	}

	private final class BabyAdapterViewHolder {
		CircleImageView babyImv;
		TextView babyNameTv;
		CheckBox checkImageView;
	}
}
