/*
 * Searches the server for users by a typed keyword, pages through the results with a pull-up
 * gesture, and sends friend requests to the users checked in the list. A new search comes from the
 * search button or the keyboard's search action. It reloads the current contact names, resets
 * mPage to 1, clears mscEaseModels and calls getDataFromServer. Each pull-up calls
 * getDataFromServer again with the current page. Responses pass through refreshList, which drops
 * existing contacts and the logged-in user and appends the rest to mscEaseModels, the list the
 * adapter shares. isFirstClick marks the first response of a new search.
 */
package com.valredor.thermometer.easemob.chatui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.bean.EaseInfoBaseBean;
import com.valredor.thermometer.bean.EaseInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.easemob.chatui.adapter.AddContactAdapter;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class AddContactActivity extends BaseFragmentActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView> {

	private EditText editText;
	private LinearLayout searchedUserLayout;
	private TextView nameText;
	private Button searchBtn;
	private Button addBtn;
	private ImageView avatar;
	private InputMethodManager inputMethodManager;
	private String toAddUsername;
	private ProgressDialog progressDialog;
	private AddContactAdapter mAddContactAdapter;
	/**
	 * Handed to the adapter at construction and appended to page by page; a new search clears it,
	 * so results never mix keywords.
	 */
	private List<EaseInfoBean> mscEaseModels = new ArrayList<EaseInfoBean>();

	private TextView mTextView;
	/**
	 * One-based page number sent to the server; it only advances after a page comes back
	 * non-empty, so a pull-up after an empty page asks for the same page again.
	 */
	private int mPage = 1;
	private int mCount = 10;
	private PullToRefreshListView mList;
	/**
	 * Contact user names, reloaded on every new search; refreshList looks up lowercased server
	 * names in it.
	 */
	List<String> mMyFriends = new ArrayList<String>();

	/**
	 * Set by each new search and cleared only when a successful response arrives, so check removal
	 * and the not-found toast happen once per search.
	 */
	private boolean isFirstClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		mTextView = (TextView) findViewById(R.id.add_list_friends);
		editText = (EditText) findViewById(R.id.edit_note);
		String strAdd = getResources().getString(R.string.add_friend);
		mTextView.setText(strAdd);
		searchedUserLayout = (LinearLayout) findViewById(R.id.ll_user);
		nameText = (TextView) findViewById(R.id.name);
		searchBtn = (Button) findViewById(R.id.search);
		addBtn = (Button) findViewById(R.id.add);
		avatar = (ImageView) findViewById(R.id.avatar);
		mList = (PullToRefreshListView) findViewById(R.id.list);
		mAddContactAdapter = new AddContactAdapter(mscEaseModels, this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mList.setAdapter(mAddContactAdapter);
		// Only pulling up at the end of the list triggers loading, which is why
		// onPullDownToRefresh does nothing.
		mList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mList.setOnRefreshListener(this);

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard search action resets the same state as searchContact, but hides the
				// keyboard before the request.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					isFirstClick = true;
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
					try {
						// If this throws, the page, list and request are all skipped and old
						// results stay on screen.
						mMyFriends = EMContactManager.getInstance().getContactUserNames();
						mPage = 1;
						mscEaseModels.clear();
						getDataFromServer();
					
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
	}

	/**
	 * 隐藏软键盘
	 */
	void hideSoftKeyboard() {
		// Hiding needs a window token, so nothing happens when no view has focus or the window's
		// soft input mode is set to hidden.
		if (AddContactActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

    /**
     * 搜索contact
     * 
     * @param v
     */
    public void searchContact(View v) {
        isFirstClick = true;
        try {
        	// Contacts are loaded before the request, so refreshList filters against the current
        	// friend list.
        	mMyFriends = EMContactManager.getInstance().getContactUserNames();
			mPage = 1;
			mscEaseModels.clear();
        	getDataFromServer();
        	hideSoftKeyboard();
		} catch (EaseMobException e) {
			// On failure only the keyboard is hidden; the previous page state and results are
			// kept.
			hideSoftKeyboard();
		}
    }
	/**
	 * 添加contact
	 * 
	 * @param view
	 */
	public void addContact(View view) {
		progressDialog = new ProgressDialog(this);
		String strAdd = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(strAdd);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new Thread(new Runnable() {
			public void run() {
				// The adapter supplies the beans the user has checked.
				List<EaseInfoBean> list = mAddContactAdapter.toAddFriendEaseBeans();
				if(list != null && list.size() >0){
					try {
						for(EaseInfoBean easeModel : list){
							// A bean with no ease user name sends a request for an empty name.
							String easeUserName = easeModel.getEaseUser() ==null ?"":easeModel.getEaseUser();
							// demo写死了个reason，实际应该让用户手动填入
							String reason = getResources().getString(R.string.Add_a_friend);
							// Requests go out one by one; the first exception ends the loop, so
							// earlier requests stay sent, later ones are skipped, and the
							// exception message is appended to the failure toast.
							EMContactManager.getInstance().addContact(easeUserName, reason);
						}
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_successful), Toast.LENGTH_LONG).show();
								finish();
							}
						});
					} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.Request_add_buddy_failure) + e.getMessage(), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				else{
					// With nothing checked, the dialog is closed and a separate AlertDialog
					// activity shows the choose_user text passed in the "msg" extra.
					progressDialog.dismiss();
					String errString = getResources().getString(R.string.choose_user);
					startActivity(new Intent(AddContactActivity.this, AlertDialog.class)
							.putExtra("msg", errString));
				}
			}
		}).start();
	}
    /**
     * 上拉刷新数据请求
     */
	private void getDataFromServer() {

		String searhKeyString = editText.getText().toString();
		// An empty keyword sends no request but still ends the refresh, so the pull-up spinner
		// stops.
		if (searhKeyString == null || searhKeyString.length() == 0) {
			mList.onRefreshComplete();
			return;
		}
		RequestParams params = new RequestParams();
		// The request carries the logged-in user's mid and token, the keyword, and paging values:
		// page mPage, with count 10 items per page.
		params.put("mid", Integer.toString(KzyApplication.getInstance().userInfo.getMid()));
		params.put("token", KzyApplication.getInstance().userInfo.getTokenId());
		params.put("word", searhKeyString);
		params.put("page", mPage);
		params.put("count", mCount);

		HttpAPI.easeFind(params, new HttpAPI.ResponseListener() {
			@Override
			public void onResponse(int statusCode, String content) {
				// Called before any branch so the refresh indicator stops whatever the outcome.
				mList.onRefreshComplete();
				if (statusCode == HttpURLConnection.HTTP_OK) {
					EaseInfoBaseBean easeInfoBaseBean = ParserJson.fromJson(content, EaseInfoBaseBean.class);
					if (easeInfoBaseBean.isSuccess() == true) {
						List<EaseInfoBean> easeInfoBeans = easeInfoBaseBean
								.getData();
						// Filtered results are appended before the adapter is given the list.
						refreshList(easeInfoBeans);
						// The test uses the raw server page, not the filtered count; for example,
						// if page 1 returns 10 users who are all contacts, nothing is shown, but
						// mPage becomes 2, isFirstClick is cleared and no not-found toast appears.
						if(easeInfoBeans != null && easeInfoBeans.size() > 0){
							mAddContactAdapter.refreshListView(mscEaseModels);
							mPage++;
							if(isFirstClick){
								// Checks left over from the previous keyword are cleared only on
								// the first page of a new search.
								mAddContactAdapter.removeAllCheck();
								isFirstClick = false;
							}
						}else{
							// An empty first page of a new search shows user_not_exist; later
							// empty pages are silent.
							if(isFirstClick){
								isFirstClick = false;
								Toast.makeText(
								    getApplicationContext(),
								    getResources().getString(R.string.user_not_exist), Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						mList.onRefreshComplete();
					}
				} else {
					mList.onRefreshComplete();
				}
			}
		});
	}
    /**
     * 添加我没有但是服务器有的contact准备显示
     * @param easeInfoBeans
     */
	private void refreshList(List<EaseInfoBean> easeInfoBeans) {
		if (easeInfoBeans == null) {
			return;
		}
		for(EaseInfoBean easeInfoBean : easeInfoBeans){
			// The server name is lowercased before lookup, while the self check below compares
			// names exactly.
			if(mMyFriends.contains(easeInfoBean.getEaseUser().toLowerCase())){
				continue;
			}
			//不能加自己
			if(easeInfoBean.getEaseUser().equals(KzyApplication.getInstance().userInfo.getEaseUser() )){
				continue;
			}
			// No duplicate check, so a user returned on two pages appears twice.
			mscEaseModels.add(easeInfoBean);
		}
	}

	@Override
	public void back(View v) {
		finish();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Update the LastUpdatedLabel

		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		// Labels the loading layout with the current date and time in abbreviated form.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		getDataFromServer();
	}
}
