/*
 * Shows a picker of children: the user's own children come from a first server request, and the
 * children of bound accounts come from a second request that starts only after the first succeeds.
 * The second response fills a user-id-to-name map and a separate list. A Handler message then
 * appends that list to the shown one, so own children occupy indices below KzyApplication.babyNum
 * and bound children the rest. Tapping a row compares it with the current selection, updates the
 * application's selection and cache, and finishes with result 100 when unchanged or 101 when
 * changed.
 */
package com.valredor.thermometer.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valredor.thermometer.bean.BoundDataBean;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.ChildrenInfoListBaseBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.ACache;
import com.valredor.thermometer.util.BindAccountTools;
import com.valredor.thermometer.util.LogCat;
import com.valredor.thermometer.util.SpUtil;
import com.valredor.thermometer.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BabyListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private MyBabyAdapter myBabyAdapter;

	private ListView mListView;
	
	private Button mButton;
	
	private int mid;
	
	/**
	 * Holds -1 when no child is chosen; it is set again on each selection in updateChangeBabyInfo.
	 */
	private int mSelectedPosition = -1;
	
	/**
	 * Shown list: it is replaced by the server's own-children list and then extended with bound
	 * children, so its indices match the rows the adapter draws and the positions onItemClick
	 * receives.
	 */
	private List<ChildrenInfoBean> childrenList = new ArrayList<>();
	
	/**
	 * Children gathered from every bound account, kept apart until the Handler appends them to
	 * childrenList.
	 */
	private List<ChildrenInfoBean> childrenListbyAccount = new ArrayList<>();
	
	/**
	 * Maps from user id to display name that getView searches to label each row.
	 */
	private List<HashMap<String, String>> list = new ArrayList<>();
	/**
	 * Keyed by bound user id, with the trimmed nickname or trimmed account as value.
	 */
	private HashMap<String,String> map = new HashMap<String,String>();
	
	private String token;
	
	private ACache aCache;
	
	private int mTempUnit;
	private float mMaxTempValue = 0;
	
	
	@Override
	protected void setContentView() {
		// set contentView
		setContentView(R.layout.baby_dialog_activity);
	}

	@Override
	protected void initWidget() {
		// init widget
		mListView = (ListView)findViewById(R.id.baby_listview);
		mButton = (Button)findViewById(R.id.baby_cancel_btn);
	}

	@Override
	protected void startInvoke() {
		// get data from server
		getBabybInfo();
		
		getTempUnit();

		// add click listener
		mButton.setOnClickListener(this);
		
		// config adapter
		myBabyAdapter = new MyBabyAdapter(childrenList);
		mListView.setAdapter(myBabyAdapter);
		
		// add listener
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.baby_cancel_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void getTempUnit(){
		
		mTempUnit = SpUtil.getIntSp(KzyApplication.getInstance(), SpUtil.KZY_SHARE_TEMP_UNIT);
		mMaxTempValue = SpUtil.getFloatSp(KzyApplication.getInstance(), SpUtil.KZY_SHARE_RING_HIGHEST_TEMP_VALUE);
	}
	
	private void getBabybInfo() {
		
		// token and mid identify the logged-in user held by the application to the children-list
		// request.
		token = KzyApplication.getInstance().userInfo.getTokenId();
		mid = KzyApplication.getInstance().userInfo.getMid();
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("token", token);
		requestParams.put("mid", mid);
		
		HttpAPI.childrenGetList(requestParams, new HttpAPI.ResponseListener() {
			@Override
			public void onResponse(int httpCode, String result) {
				// Only HTTP 200 is parsed; other codes go to httpError, and a 200 whose body
				// reports failure goes to msgError.
				if (httpCode == 200) {
					ChildrenInfoListBaseBean baseBean = ParserJson.fromJson(result, ChildrenInfoListBaseBean.class);
					// On success childrenList is replaced by the server list, and babyNum is set
					// to its size before any bound children are appended; updateChangeBabyInfo
					// uses that count as the boundary between own and bound entries.
					if (baseBean.isSuccess()) {
						
						// parse
						
						childrenList = baseBean.getData();
						
						// refresh
						KzyApplication.getInstance().babyNum = childrenList.size();
						myBabyAdapter.refreshData(childrenList);
						
						// Bound children are requested only after own children are in place, so
						// they always land after them in the list.
						findbabyByboundAccount();
						
					} else {
						msgError(baseBean);
					}
				} else {
					httpError(httpCode, result);
				}
			}
		});
	}
	
	/**
	 * Asks the server for the accounts bound to the current account and collects each account's
	 * display name and children.
	 */
	private void findbabyByboundAccount(){
		
		final String account = KzyApplication.getInstance().userInfo.getAccount();
		final String token = KzyApplication.getInstance().userInfo.getTokenId();
		
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("token", token);
		
		HttpAPI.findBabyAccount(params, new HttpAPI.ResponseListener() {
			
			@Override
			public void onResponse(int httpCode, String result) {
				if(httpCode==200){
					BoundDataBean baseBean = ParserJson.fromJson(result, BoundDataBean.class);
					
					if(baseBean.isSuccess()){
						
						List<UserInfoBean> infoBeans = baseBean.getBoundbabyData();
						
						if(infoBeans !=null){
							for(int i=0;i<infoBeans.size();i++){
								
								// The trimmed nickname is used, falling back to the trimmed
								// account when the nickname is unset or blank.
								map.put(infoBeans.get(i).getUserId(), !(TextUtils.isEmpty(infoBeans.get(i).getNickName()) || TextUtils.isEmpty(infoBeans.get(i).getNickName().trim()))?infoBeans.get(i).getNickName().trim():(infoBeans.get(i).getAccount().trim()));
								list.add(map);
								// Each bound account's children are queued in
								// childrenListbyAccount rather than added to the shown list
								// directly.
								childrenListbyAccount.addAll(infoBeans.get(i).getChildren());
								
								BindAccountTools.getInstance(BabyListActivity.this).refreshLocalBabyInfoByUserInfo(infoBeans);	
								
							}
						}
						// The message is sent on any successful response, even when infoBeans is
						// null; the Handler then appends an empty list and only refreshes.
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}else{
						msgError(baseBean);
					}
				}else{
					httpError(httpCode, result);
				}
				
			}
		});

	}
	
	
	/**
	 * Created without a Looper argument, so it runs messages on the thread that built the
	 * activity; what == 1 appends bound children after own children and redraws.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				childrenList.addAll(childrenListbyAccount);
				myBabyAdapter.refreshData(childrenList);
				break;

			default:
				break;
			}
			
		}
		
	};

	/**
	 * Draws one row per child with its name, the owning account's display name and an avatar.
	 */
	class MyBabyAdapter extends BaseAdapter {

		private List<ChildrenInfoBean> childrenList;
		
		public MyBabyAdapter(final List<ChildrenInfoBean> childrenList) {
			this.childrenList = childrenList;
		}
		
		/**
		 * Ignores a null or empty list and keeps the current one.
		 */
		private void refresh(List<ChildrenInfoBean> list) {
			if ((list == null) || (list.size() == 0)) {
				return;
			}
			this.childrenList = list;
		}
		
		/**
		 * Replaces the data and calls notifyDataSetInvalidated, so the ListView rebuilds every
		 * row.
		 */
		public void refreshData(List<ChildrenInfoBean> list) {
			this.childrenList = list;
			refresh(list);
			notifyDataSetInvalidated();
		}
		
		@Override
		public int getCount() {
			return childrenList.size();
		}

		@Override
		public Object getItem(int position) {
			return childrenList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored as their view tag, so findViewById runs once
			// per inflated row.
			BabyAdapterViewHolder babyAdapterViewHolder = null;
			
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.baby_listview_item_layout, null);
				
				babyAdapterViewHolder = new BabyAdapterViewHolder();
				babyAdapterViewHolder.babyImv = (CircleImageView) convertView.findViewById(R.id.baby_listview_item_head_imv);
				babyAdapterViewHolder.babyNameTv = (TextView) convertView.findViewById(R.id.baby_listview_item_name);		
				babyAdapterViewHolder.userNameTv = (TextView) convertView.findViewById(R.id.baby_listview_item_username);
				
				convertView.setTag(babyAdapterViewHolder);
				
			} else {
				babyAdapterViewHolder = (BabyAdapterViewHolder) convertView.getTag();
			}
			
			ChildrenInfoBean childrenInfoBean = childrenList.get(position);
			String username = childrenInfoBean.getUserId();
			String  account = "";
			
			// Each pass overwrites account, so the label comes from the last map in list; a user
			// id that is not a key there yields null, and an empty list leaves the label as "".
			for(int i=0;i<list.size();i++){
				HashMap<String, String> map = list.get(i);
				account=map.get(username);	
			}
			
		
			 
			babyAdapterViewHolder.userNameTv.setText(account);
			babyAdapterViewHolder.babyNameTv.setText(childrenInfoBean.getName());
			// The default avatar is set first, so a recycled row does not keep the previous
			// child's picture while the image loads or when no URL exists.
			babyAdapterViewHolder.babyImv.setImageResource(R.drawable.default_baby_avatar);	
			
			// photo is preferred over avatar, and each is used only when non-null and non-empty.
			if(childrenInfoBean.getPhoto()!=null && !TextUtils.isEmpty(childrenInfoBean.getPhoto().toString())){
				String url = childrenInfoBean.getPhoto();	

				ImageLoader.getInstance().displayImage(url, babyAdapterViewHolder.babyImv);
			}else if (childrenInfoBean.getAvatar()!=null && !TextUtils.isEmpty(childrenInfoBean.getAvatar().toString())) {
				
				String url = childrenInfoBean.getAvatar();	

				ImageLoader.getInstance().displayImage(url, babyAdapterViewHolder.babyImv);
			}	
			
			return convertView;
		}

		class BabyAdapterViewHolder {
			CircleImageView babyImv;
			
			TextView babyNameTv;
			TextView userNameTv;
		}
		
	}

	/**
	 * The current child is the bound selection when one exists, otherwise the own selection; both
	 * sides fall back from id to childId before their ids are compared.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChildrenInfoBean oldChildInfo = KzyApplication.getInstance().childrenInfoBean;
		if(KzyApplication.getInstance().BindchildrenInfoBean != null){
			
			oldChildInfo = KzyApplication.getInstance().BindchildrenInfoBean;
			
			if (oldChildInfo != null) {
				if (oldChildInfo.getId() == null) {
					oldChildInfo.setId(oldChildInfo.getChildId());
				}
			}
		}
		ChildrenInfoBean newChildInfo = null;
		
		if (position >= 0) {
			
			newChildInfo = childrenList.get(position);
			
			if (newChildInfo != null) {
				if (newChildInfo.getId() == null) {
					newChildInfo.setId(newChildInfo.getChildId());
				}
			}
		}
		
		// Equal ids mean the same child was tapped again, which gives result 100 and changes
		// nothing. Anything else, including no current child, counts as a change: the selection is
		// updated, the fever time is reset and result 101 is returned.
		if ((oldChildInfo != null) && (newChildInfo != null) && (oldChildInfo.getId().equals(newChildInfo.getId()))) {
			LogCat.e("BabyListActivity_onItemClick", "Baby is the same");
			setResult(100);
		} else {
			LogCat.e("BabyListActivity_onItemClick", "Baby Changed!!");
			
			updateChangeBabyInfo(position);
			
			// reset the "the fever time"
			SpUtil.resetFeverTime(BabyListActivity.this);
			
			setResult(101);
			toastPrintShort(BabyListActivity.this, R.string.usercenter_baby_change_success_text);
		}
		
		// The picker closes in both cases.
		finish();
	}
	
	/**
	 * Positions below babyNum are own children: each becomes childrenInfoBean, is saved and
	 * cached, and any bound selection is cleared. Positions at or past babyNum are bound children
	 * and only set BindchildrenInfoBean. For example, with babyNum 2 and four rows, position 1 is
	 * saved as the own child while position 3 sets only the bound selection. A negative position
	 * clears both selections and the whole cache.
	 */
	private void updateChangeBabyInfo(int position) {
		if (position >= 0) {
			if ( position < KzyApplication.getInstance().babyNum) {
			
					mSelectedPosition = position;
					KzyApplication.getInstance().childrenInfoBean = childrenList.get(mSelectedPosition);
					KzyApplication.getInstance().saveBabyInfo(childrenList.get(mSelectedPosition));
					KzyApplication.getInstance().BindchildrenInfoBean = null;
					aCache=ACache.get(getApplicationContext());
					aCache.put(SpUtil.KZY_SHARE_SELECTED_BABY_OBJECT, childrenList.get(mSelectedPosition));
					
			}else{
				
				mSelectedPosition = position;
				KzyApplication.getInstance().BindchildrenInfoBean = childrenList.get(mSelectedPosition);
				
			}

		}else {
			mSelectedPosition = -1;
			KzyApplication.getInstance().childrenInfoBean = null;
			KzyApplication.getInstance().BindchildrenInfoBean = null;
			aCache=ACache.get(getApplicationContext());
			aCache.clear();
		}
	}
}
