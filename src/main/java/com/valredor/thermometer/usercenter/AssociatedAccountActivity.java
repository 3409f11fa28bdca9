/*
 * Shows the logged-in user's associated accounts as an expandable list, with each account a group
 * and its babies as children, loaded from the server. startInvoke wires the adapter and listeners,
 * then calls findbabyByboundAccount, whose response replaces accountList, redraws and expands
 * every group, and syncs local baby info through BindAccountTools. A long press on a group asks
 * for confirmation, then calls unAssociateAcoount and drops that entry on success. Tapping a child
 * makes that baby the app-wide current one and sends the "com.valredor.changebaby" broadcast.
 * Every path to the add-account screen uses request code 101, and a result code of 100 triggers a
 * reload.
 */
package com.valredor.thermometer.usercenter;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.adapter.AssociateAccountListAdapter;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.bean.BoundDataBean;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.BindAccountTools;

import java.util.ArrayList;
import java.util.List;

public class AssociatedAccountActivity extends TitleAcivity {
	private Button associatedButton;
	private PullToRefreshExpandableListView mAccountListView;
	
	private LinearLayout mLinearLayout,accountLinearLayout;
	/**
	 * Each successful load replaces this field with the server's list rather than filling it, so
	 * the adapter only sees current data through refreshData calls. It can become null after a
	 * load, which is why every handler tests it for null.
	 */
	private List<UserInfoBean> accountList = new ArrayList<UserInfoBean>();
	private AssociateAccountListAdapter accountListAdapter;

	@Override
	protected void setDefaultTitleValues() {
		mTitleTv.setText(R.string.main_activity_associated_account);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.usercenter_account);
	}

	@Override
	protected void initWidget() {		
		mAccountListView = (PullToRefreshExpandableListView) findViewById(R.id.usercenter_associated_account);
		mLinearLayout=(LinearLayout) findViewById(R.id.layout_no_account);
		accountLinearLayout=(LinearLayout) findViewById(R.id.layout_account);
		associatedButton=(Button) findViewById(R.id.experience_immediately_button);
		
		// The empty-state layout is shown until a load returns a non-null list.
		mLinearLayout.setVisibility(View.VISIBLE);
    	accountLinearLayout.setVisibility(View.GONE);
	}

	@Override
	protected void startInvoke() {		
		associatedButton.setOnClickListener(this);
		// The adapter's add-account callback uses the same request code 101 as the button clicks
		// in onClick, so onActivityResult handles every return from the add screen.
		accountListAdapter = new AssociateAccountListAdapter(accountList, this, new AssociateAccountListAdapter.AddAccountClickInterface() {
			
			public void OnAddAccountClick() {
				Intent addIntent = new Intent(AssociatedAccountActivity.this, AddAssociatedAccountActivity.class);
				AssociatedAccountActivity.this.startActivityForResult(addIntent, 101);
			}
		});	
		mAccountListView.getRefreshableView().setAdapter(accountListAdapter);
		// Hides the default expand arrow. The next lines disable pull-to-refresh, so the list
		// reloads only on start and after a successful add.
		mAccountListView.getRefreshableView().setGroupIndicator(null);
		mAccountListView.getRefreshableView().setOnItemLongClickListener(deleteAccount());
		mAccountListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAccountListView.getRefreshableView().setOnChildClickListener(accountListChildViewOnClick());
		findbabyByboundAccount();
	}
	
	private ExpandableListView.OnChildClickListener accountListChildViewOnClick(){
		return new ExpandableListView.OnChildClickListener() {			
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Guards against positions that no longer match the list. For example,
				// groupPosition 2 with only two accounts is skipped, and the click is still
				// consumed.
				if(accountList!=null && accountList.size()>groupPosition && accountList.get(groupPosition).getChildren()!=null &&
						accountList.get(groupPosition).getChildren().size()>childPosition){
					ChildrenInfoBean childrenInfoBean = accountList.get(groupPosition).getChildren().get(childPosition);
					// The list entry itself becomes the application's current baby, so the setId
					// on the next line also changes that entry inside accountList.
					KzyApplication.getInstance().BindchildrenInfoBean = childrenInfoBean;
					KzyApplication.getInstance().BindchildrenInfoBean.setId(childrenInfoBean.getChildId());
					// Redraws the list so it reflects the new selection.
					accountListAdapter.refreshData(accountList);
					Intent intent = new Intent();
					intent.setAction("com.valredor.changebaby");
					sendBroadcast(intent);
				}
				return true;
			}
		};
	}
	
	private AdapterView.OnItemLongClickListener deleteAccount(){
		return new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only views tagged with the group view holder open the dialog, and every other
				// long press is consumed without action. The long-click position is a flat index
				// across groups and expanded children, so the group index is read from the
				// holder's index field instead.
				if (view.getTag().getClass().equals(AssociateAccountListAdapter.AssociateAccountViewHolder.class)){
		    		AssociateAccountListAdapter.AssociateAccountViewHolder accountViewHolder = (AssociateAccountListAdapter.AssociateAccountViewHolder) view.getTag();
		    		if (accountViewHolder != null) {
		    			showDeleteAccountDialog (accountViewHolder.index);
		    		}
				}
				return true;
			}
		};
	}
	
	/**
	 * The index is captured for the dialog's listeners. Confirming dismisses the dialog before the
	 * request is sent, and cancelling only dismisses it.
	 */
	private void showDeleteAccountDialog (final int index){
		final Dialog mDeleteAccountDialog = new Dialog(AssociatedAccountActivity.this,
                R.style.scan_device_activity_style);
        mDeleteAccountDialog.setContentView(R.layout.unbind_dialog_layout);
        mDeleteAccountDialog.findViewById(R.id.delete_child_delete_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteAccountDialog.dismiss();
                callDeleteAccount(index);
            }
        });
        mDeleteAccountDialog.findViewById(R.id.delete_child_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteAccountDialog.dismiss();
            }

        });
        mDeleteAccountDialog.show();
	}
	
	private void callDeleteAccount(final int position){
		// The bounds check is repeated here because the list may have changed while the dialog was
		// open. An out-of-range position sends no request.
		if(accountList!=null && position<accountList.size()){
			UserInfoBean accountBean = accountList.get(position);
			String bindingAccount = accountBean.getAccount();
			String account = KzyApplication.getInstance().userInfo.getAccount();
			String token = KzyApplication.getInstance().userInfo.getTokenId();
			RequestParams params=new RequestParams();
			// The server identifies the link by the user's own account plus the account to unbind,
			// authorised by the token.
			params.put("token", token);
			params.put("account", account);
			params.put("bindingAccount", bindingAccount);
			HttpAPI.unAssociateAcoount(params, new HttpAPI.ResponseListener() {
				
				@Override
				public void onResponse(int httpCode, String result) {
					if(httpCode==200){
						BaseBean baseBean=ParserJson.fromJson(result, BaseBean.class);
						if(baseBean.isSuccess()){
							if(accountList!=null){
								// If the list is already empty, nothing is removed and only the
								// empty-state layout is shown.
								if(accountList.size()==0){
									mLinearLayout.setVisibility(View.VISIBLE);
									accountLinearLayout.setVisibility(View.GONE);  
								}else if(position<accountList.size()){
									accountList.remove(position);
									// a watched baby of the unbound account stops being watched
									BindAccountTools.getInstance(AssociatedAccountActivity.this).refreshLocalBabyInfoByUserInfo(accountList);
								}
								// Removing the last account switches the screen to the empty-state
								// layout instead of redrawing an empty list.
								if(accountList.size()>0){
									accountListAdapter.refreshData(accountList);
								}else{
									mLinearLayout.setVisibility(View.VISIBLE);
									accountLinearLayout.setVisibility(View.GONE);  
								}
							}
						}else {
							msgError(baseBean);
						}
					}else {
						httpError(httpCode, result);
					}
				}
			});
		}
		
	}
	
	private void findbabyByboundAccount(){
		
		// Both values come from the application's logged-in userInfo.
		String account=KzyApplication.getInstance().userInfo.getAccount();
		String token=KzyApplication.getInstance().userInfo.getTokenId();
    	RequestParams params=new RequestParams();
    	params.put("account", account);
    	params.put("token", token);
    	HttpAPI.findBabyAccount(params,new HttpAPI.ResponseListener() {
			
			@Override
			public void onResponse(int httpCode, String result) {
				 if(httpCode==200){
	                	BoundDataBean baseBean = ParserJson.fromJson(result, BoundDataBean.class);
	                	if(baseBean.isSuccess()){
	                		// The old list is cleared before the field is reassigned to the
	                		// server's list.
	                		if(accountList!=null)
	                			accountList.clear();
	                		accountList=baseBean.getBoundbabyData();
	                		// Only a null list selects the empty-state layout. An empty but
	                		// non-null list still shows the list layout.
	                		if(accountList!=null){
	                			mLinearLayout.setVisibility(View.GONE);
	                			accountLinearLayout.setVisibility(View.VISIBLE);  
	                			
	    						accountListAdapter.refreshData(accountList);
	    						
	    						ExpandableListView ev = mAccountListView.getRefreshableView();
	    						// The group count is read after refreshData so that every loaded
	    						// account is expanded, with its babies visible without a tap.
	    						int count = accountListAdapter.getGroupCount();
	    						for (int i = 0; i < count; i++){
	    							ev.expandGroup(i);
	    						}
	    						// Runs after each successful load so that locally stored baby info
	    						// matches the accounts now bound.
	    						BindAccountTools.getInstance(AssociatedAccountActivity.this).refreshLocalBabyInfoByUserInfo(accountList);
	    					} else {
	    						mLinearLayout.setVisibility(View.VISIBLE);
	                			accountLinearLayout.setVisibility(View.GONE);  
	    					}
	                	} else {
	                		msgError(baseBean);
	                	}
                } else {
                	httpError(httpCode, result);
                }
				
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// Handles the title's back item, the empty-state button and the add-account row. Both add
		// paths start the add screen with request code 101.
		case R.id.activity_title_left_tv:
			finish();
			break;
		case R.id.experience_immediately_button:
			Intent addAccountIntent = new Intent(AssociatedAccountActivity.this, AddAssociatedAccountActivity.class);
			startActivityForResult(addAccountIntent, 101);
			break;
		case R.id.linearLayout_add_account:
			Intent addIntent = new Intent(AssociatedAccountActivity.this, AddAssociatedAccountActivity.class);
			startActivityForResult(addIntent, 101);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 from the add screen reloads the list. Any other result, such as
		// leaving with back, keeps the current data.
		if ((requestCode == 101) && (resultCode == 100)) {
			findbabyByboundAccount();
		}
	}
}
