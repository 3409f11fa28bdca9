/*
 * Hosts two chat child fragments, conversation history at index 0 and contact list at index 1, and
 * switches between them with a top radio group. Broadcast receivers refresh those children or show
 * chat-connection errors on them. After the activity is created, a background thread reads contact
 * names from the chat server. The handler's thread then posts a list request to the app's HTTP
 * API. The response is stored in the shared result field and parsed on the handler's thread into
 * the application contact map and the local user table. Message codes on mGetMyFriendHandler drive
 * each step and the final refresh of both children.
 */
package com.valredor.thermometer.movement;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.easemob.util.NetUtils;
import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.BaseFragment;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.bean.EaseInfoBaseBean;
import com.valredor.thermometer.bean.EaseInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.easemob.applib.controller.HXSDKHelper;
import com.valredor.thermometer.easemob.chatui.activity.AddContactActivity;
import com.valredor.thermometer.easemob.chatui.activity.ChatAllHistoryFragment;
import com.valredor.thermometer.easemob.chatui.activity.ContactlistFragment;
import com.valredor.thermometer.easemob.chatui.activity.GroupPickContactsActivity;
import com.valredor.thermometer.easemob.chatui.db.UserDao;
import com.valredor.thermometer.easemob.chatui.domain.User;
import com.valredor.thermometer.easemob.chatui.widget.CustomProgressBar;
import com.valredor.thermometer.easemob.chatui.widget.SCPopMenu;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovementFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	protected static final String TAG = "MovementFragment";
	private static final int notifiId = 11;
	protected NotificationManager notificationManager;
	private int currentTabIndex;
	private RadioGroup mTopRadioGroup;
	/**
	 * Index of the tab most recently passed to addFragmentStack: 0 for conversation history, 1 for
	 * contact list.
	 */
	private int mPreCheckPosition;
	/**
	 * Child fragment currently shown. It starts as a placeholder that is never added, so the first
	 * switch has something to hide.
	 */
	private Fragment mContentFragment;
	private FragmentManager mFragmentManager;
	/**
	 * Order matters: onCheckedChanged maps the conversation button to index 0 and the contact
	 * button to index 1 of this list.
	 */
	private List<Fragment> mGroupFragment = new ArrayList<Fragment>();
	private CustomProgressBar mCustomProgressBar;
	private RadioButton mContactListBtn;
	private RadioButton mConversationHistoryBtn;
	private TextView mTopMenu;
	private SCPopMenu mPopMenu;
	private ProgressDialog mPd;
	private LinearLayout mLlytGroupRadioGroup;
	
	// receiver registration state for connection and error broadcasts of the chat fragment
	private Boolean isReceive = true;
	/**
	 * A non-null filter marks the user-list receiver as registered. onResume and onDestroy both
	 * rely on that.
	 */
	private IntentFilter mFilter;
	/**
	 * Set through setActivity. initFragments passes it to the contact list, and GetMyFriendInfo
	 * uses it for strings and the UserDao.
	 */
	private MainActivity mActivity;
	private boolean mIsPrepared;
	
	// the chat fragment
	private ChatAllHistoryFragment mChatAllHistoryFragment;
	
	// get my friends
	private GetMyFriend myFriend;
	/**
	 * Raw response body, written by the HTTP listener and read by GetMyFriendInfo when the handler
	 * gets code 102.
	 */
	public String result;
	
	// the contactlist fragment
	private ContactlistFragment mContactlistFragment;
	private Map<String, User> userlist = new HashMap<String, User>();
	
	/**
	 * The stored chat-server account and password are passed to EMChatManager.login in
	 * doInBackground.
	 */
	private String mUserName;
	private String mEaseUser;
	private String mEasePwd;
	
	/**
	 * Neither argument is stored. The host must call setActivity separately before the view is
	 * created.
	 */
	public static MovementFragment newInstance(String tag, int typeIndex) {
		return new MovementFragment();
	}
	
	/**
	 * Checking a radio button fires onCheckedChanged, which needs the child manager and list built
	 * by initFragments. The later setChecked on the conversation button leaves conversation
	 * history as the visible tab. The tab bar is shown only when the application reports a login.
	 */
	@Override
	public void initWidget(View v) {
		mLlytGroupRadioGroup = (LinearLayout) v.findViewById(R.id.llyt_group_radiogroup);
		mTopRadioGroup = (RadioGroup) v.findViewById(R.id.fragment_group_top_radiogroup);
		mTopRadioGroup.setOnCheckedChangeListener(this);
		((RadioButton) mTopRadioGroup.getChildAt(1)).setChecked(true);
		mContactListBtn = (RadioButton) v.findViewById(R.id.top_contact_list_radiobtn);
		mConversationHistoryBtn = (RadioButton) v.findViewById(R.id.top_conversation_history_radiobtn);
		mCustomProgressBar = (CustomProgressBar) v.findViewById(R.id.loading);
		mTopMenu = (TextView) v.findViewById(R.id.top_menu);
		mPopMenu = new SCPopMenu(getActivity());
		String addGroupsString = getActivity().getResources().getString(R.string.movement_menu_group_chat);
		String addFriendsString = getActivity().getResources().getString(R.string.movement_menu_add_friends);
		// Item order must match getOnClickListeners: index 0 is add-friends, index 1 is group
		// chat.
		mPopMenu.addItems(new String[] {addFriendsString, addGroupsString});
		mPopMenu.setOnItemClickListener(getOnClickListeners());
		mTopMenu.setOnClickListener(this);
		mConversationHistoryBtn.setChecked(true);
		if (KzyApplication.getInstance().isLogin) {
			mLlytGroupRadioGroup.setVisibility(View.VISIBLE);
		} else {
			mLlytGroupRadioGroup.setVisibility(View.GONE);
		}
	}
	/**
	 * Listeners are returned in the same order as the popup items. The first opens
	 * AddContactActivity, the second opens GroupPickContactsActivity for a result with request
	 * code 0. Each one dismisses the popup after starting its activity.
	 */
	private List<View.OnClickListener> getOnClickListeners() {
		List<View.OnClickListener> clickListeners = new ArrayList<View.OnClickListener>();
		clickListeners.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AddContactActivity.class));
				if (mPopMenu != null) {
					mPopMenu.dismiss();
				}
			}
		});
		clickListeners.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), GroupPickContactsActivity.class),0);
				if (mPopMenu != null) {
					mPopMenu.dismiss();
				}
			}
		});
		return clickListeners;
	}
	
	@Override
	public void onDestroy() {
		// receivers are only registered once their filter has been created
		if (mEaseUserListChangeReceiver != null && mFilter != null) {
			getActivity().unregisterReceiver(mEaseUserListChangeReceiver);
		}
		
		// The refresh receiver is registered only in onResume, at the moment its filter is
		// created, so a null filter means there is nothing to unregister.
		if (mChatListBroadcastReceiver != null && mRefreshChatListFilter != null) {
			getActivity().unregisterReceiver(mChatListBroadcastReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	public void startInvoke(View v) {
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shows the popup menu anchored below the menu text.
		case R.id.top_menu:
			mPopMenu.showAsDropDown(v);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Tells the chat SDK that its activity is in the foreground.
		EMChatManager.getInstance().activityResumed();
		if (HXSDKHelper.getInstance().isLogined()) {
			mLlytGroupRadioGroup.setVisibility(View.VISIBLE);
			// isReceive is cleared once the user-list receiver is registered, in onCreate or here,
			// so a later resume never registers it twice. If the user was not logged in during
			// onCreate, the first logged-in resume registers it here instead.
			if (isReceive) {
				if (mFilter == null) {
					mFilter = new IntentFilter();
					mFilter.addAction("EaseUserListChangeReceiver");
					getActivity().registerReceiver(mEaseUserListChangeReceiver,mFilter);
				}
				isReceive = false;
			}
			// The filter doubles as a registered flag, so this receiver is registered once however
			// many times the fragment resumes.
			if (mRefreshChatListFilter == null) {
				mRefreshChatListFilter = new IntentFilter();
				mRefreshChatListFilter.addAction("com.valredor.chat.refresh");
				getActivity().registerReceiver(mChatListBroadcastReceiver,mRefreshChatListFilter);
			}
		} else {
			mLlytGroupRadioGroup.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Any exception from chat SDK initialisation or loading is printed and swallowed, so the
	 * layout is still inflated. With a null inflater, nothing is initialised and null is returned.
	 */
	@Override
	public View onCreate(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		if (inflater != null ) {
			try {
				HXSDKHelper.getInstance().onInit(getActivity());
				if (HXSDKHelper.getInstance().isLogined()) {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			v = inflater.inflate(R.layout.fragment_movement, null);
			
			initFragments();
			// Registers the user-list receiver here only for an existing login. onResume covers a
			// login that happens later.
			if (HXSDKHelper.getInstance().isLogined()) {
				if (isReceive) {
					mFilter = new IntentFilter();
					mFilter.addAction("EaseUserListChangeReceiver");
					getActivity().registerReceiver(mEaseUserListChangeReceiver, mFilter);
					isReceive = false;
				}
			}
		}
		return v;
	}
	
	
	/**
	 * Forwards broadcasts with the "EaseUserListChangeReceiver" action to checkedConnection.
	 */
	public class EaseUserListChangeReceiver extends BroadcastReceiver {
		private static final String TAG = "EaseUserListChangeReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("EaseUserListChangeReceiver")) {
				checkedConnection(intent);
			}
		}
		
	}
	
	/**
	 * Handles two independent extras, each trimmed and compared without case. "fragmenttype"
	 * chooses which children to refresh. "fragmenterrortype" sets the chat history error banner.
	 * Both may arrive in one intent and both are acted on. For example, fragmenttype "
	 * ChatHistoryFragment " trims to "ChatHistoryFragment", matches "chatHistoryFragment" ignoring
	 * case, and refreshes only the conversation list.
	 */
	private void checkedConnection(Intent intent) {
		if (intent.getStringExtra("fragmenttype")!=null) {
			if (!TextUtils.isEmpty(intent.getStringExtra("fragmenttype").toString().trim()) 
					&& (intent.getStringExtra("fragmenttype").toString().trim()).equalsIgnoreCase("chatHistoryFragment")) {
				// refresh the chat fragment
				if (mChatAllHistoryFragment != null) {
					mChatAllHistoryFragment.refresh();
				}
			}
			
			if (!TextUtils.isEmpty(intent.getStringExtra("fragmenttype").toString().trim()) 
					&& (intent.getStringExtra("fragmenttype").toString().trim()).equalsIgnoreCase("contactListFragment")) {
				// refresh the contactList fragment
				if (mContactlistFragment != null) {
					mContactlistFragment.refresh();
				}
			}
			
			if (!TextUtils.isEmpty(intent.getStringExtra("fragmenttype").toString().trim()) 
					&& (intent.getStringExtra("fragmenttype").toString().trim()).equalsIgnoreCase("fragmentrefresh")) {
				// refresh both fragments
				if (mChatAllHistoryFragment != null) {
					mChatAllHistoryFragment.refresh();
				}
				
				if (mContactlistFragment != null) {
					mContactlistFragment.refresh();
				}
			}
		}

		if (intent.getStringExtra("fragmenterrortype") != null) {
			if (!TextUtils.isEmpty(intent.getStringExtra("fragmenterrortype").toString().trim()) 
					&& (intent.getStringExtra("fragmenterrortype").toString().trim()).equalsIgnoreCase("error1")) {
				
				// error1 shows the banner with the no-network text when the device has no network,
				// otherwise with the server-connection text.
				String st1 = getResources().getString(R.string.Less_than_chat_server_connection);
				String st2 = getResources().getString(R.string.the_current_network);
				if (mChatAllHistoryFragment != null) {
					if (mChatAllHistoryFragment.errorItem != null) {
						mChatAllHistoryFragment.errorItem.setVisibility(View.VISIBLE);
					}
					if (mChatAllHistoryFragment.errorText != null) {
						if (!NetUtils.hasNetwork(getActivity())) {
							mChatAllHistoryFragment.errorText.setText(st2);
						} else {
							mChatAllHistoryFragment.errorText.setText(st1);
						}
					}
				}
			}
			
			// error2 hides the banner again.
			if (!TextUtils.isEmpty(intent.getStringExtra("fragmenterrortype").toString().trim()) 
					&& (intent.getStringExtra("fragmenterrortype").toString().trim()).equalsIgnoreCase("error2")) {
				if (mChatAllHistoryFragment != null && mChatAllHistoryFragment.errorItem != null) {
					mChatAllHistoryFragment.errorItem.setVisibility(View.GONE);
				}
			}

			if (!TextUtils.isEmpty(intent.getStringExtra("fragmenterrortype").toString().trim()) 
					&& (intent.getStringExtra("fragmenterrortype").toString().trim()).equalsIgnoreCase("error")) {
				String st5 = getResources().getString(R.string.not_ease_user);
				if (mChatAllHistoryFragment != null) {
					if (mChatAllHistoryFragment.errorItem != null) {
						mChatAllHistoryFragment.errorItem.setVisibility(View.VISIBLE);
					}
					if (mChatAllHistoryFragment.errorText != null) {
						mChatAllHistoryFragment.errorText.setText(st5);
					}
					// The loading bar is hidden only when the chat history fragment exists.
					mCustomProgressBar.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The same runnable is reused, but every call starts a new thread with it.
		if (myFriend == null) {
			myFriend = new GetMyFriend();
		}
		// The contact fetch blocks on the chat server, so it runs on a new thread; the list
		// request then goes out from the main thread through mGetMyFriendHandler.
		new Thread(myFriend).start();
	}
	
	/**
	 * Fetches the group list on an AsyncTask so the blocking server call stays off the caller's
	 * thread. A failure is printed and nothing else happens.
	 */
	private void fetchGroupsFromServer() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... param) {
				
				try {
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				return null;
				
			}
		};
		task.execute();
		
	}
	

	/**
	 * Sets the index letter used to group a contact. It uses the nick, or the name if the nick is
	 * empty. The "item_new_friends" row gets an empty header. A leading digit gives "#", so
	 * "9lives" becomes "#". Otherwise the first letter of the pinyin of the first character is
	 * upper-cased, and anything outside A to Z falls back to "#". An empty header name would make
	 * charAt(0) throw.
	 */
	protected void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getName();
		}
		
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1))
					.get(0).target.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
		
	}
	
	/**
	 * The conversation fragment goes in before the contact list so list positions match the tab
	 * indexes. setActivity must have run first, or the contact list receives null.
	 */
	private void initFragments() {
		mContentFragment = new Fragment();
		mFragmentManager = getChildFragmentManager();
		mChatAllHistoryFragment = ChatAllHistoryFragment.newInstance("chatallhistory", 0);
		mContactlistFragment = ContactlistFragment.newInstance("contactlist", 1);
		mContactlistFragment.setActivity(mActivity);
		mGroupFragment.add(mChatAllHistoryFragment);
		mGroupFragment.add(mContactlistFragment);
	}

	public void setActivity(MainActivity mContainActivity) {
		this.mActivity = mContainActivity;
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.top_conversation_history_radiobtn:
			addFragmentStack(0);
			break;
		case R.id.top_contact_list_radiobtn:
			addFragmentStack(1);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Hides the current child and adds the target on its first selection, or shows it if already
	 * added, so both children keep their state between switches. For example, conversation, then
	 * contacts, then conversation adds chat, hides chat and adds contacts, then hides contacts and
	 * shows chat. Choosing the tab already shown commits an empty transaction.
	 * commitAllowingStateLoss keeps a switch made after state saving from throwing.
	 */
	private void addFragmentStack(int fragmentIndex) {
		mPreCheckPosition = fragmentIndex;
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		Fragment fragment = mGroupFragment.get(fragmentIndex);
		
		if (mContentFragment != fragment) {
			if (!fragment.isAdded()) {
				ft.hide(mContentFragment).add(R.id.fragment_group_content_layout, fragment);
			} else {
				ft.hide(mContentFragment).show(fragment);
			}
			mContentFragment = fragment;
		}
		ft.commitAllowingStateLoss();
		
	}

	/**
	 * Hides or shows the whole root view together with the fragment's menu visibility.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null) {
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	// get my friends
	class GetMyFriend implements Runnable {

		/**
		 * Runs on its own thread because getContactUserNames blocks. The names are joined with a
		 * comma before each one, so ["a","b"] gives ",a,b". The count equals the number of names,
		 * so page 1 holds them all. If the name list is null, no request is sent and the handler
		 * is never messaged. Any exception, including a missing userInfo, is printed and
		 * swallowed.
		 */
		@Override
		public void run() {
			try {
				// get the contact names from the chat server
				List<String> usernames = EMContactManager.getInstance().getContactUserNames();
				if (usernames != null) {
					String usernamesString = "";
					for (int i = 0; i < usernames.size(); i++) {
						
						usernamesString = usernamesString + "," + usernames.get(i);
					}
					
					final RequestParams requestParams = new RequestParams();
					requestParams.put("mid", Integer.toString(KzyApplication.getInstance().userInfo.getMid()));
					requestParams.put("token", KzyApplication.getInstance().userInfo.getTokenId());
					requestParams.put("easeIds", usernamesString);
					requestParams.put("page", "1");
					requestParams.put("count", Integer.toString(usernames.size()));
					
					// Sent from the main thread, whose looper takes the answer.
					mGetMyFriendHandler.post(new Runnable() {
						@Override
						public void run() {
							HttpAPI.easeGetList(requestParams, getMyFriendAndShow());
						}
					});
				}
			
			} catch (EaseMobException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// get my friend and show them
		private HttpAPI.ResponseListener getMyFriendAndShow() {
			// Whatever the status code, the body is stored in result. Code 102 is then sent so
			// parsing happens on the handler's thread.
			return new HttpAPI.ResponseListener() {
				@Override
				public void onResponse(int httpCode, String result) {
					
					MovementFragment.this.result = result;
					Message message = new Message();
					message.arg1 =102;
					mGetMyFriendHandler.sendMessage(message);
				}
			};
		}
	}

	// parse my friends' data
	class GetMyFriendInfo implements Runnable {
		/**
		 * Called directly with run() from the handler, so parsing happens on the handler's thread.
		 * It reports 101 when contacts were stored, 103 when parsing gave null or not success, 104
		 * for an empty body, and 105 on an exception. A success with a null data list sends a
		 * message with arg1 left at 0, which the handler ignores.
		 */
		@Override
		public void run() {
			
			Message msg = null;
			try {
				msg = new Message();
				if (result != null && result.length() > 0) {
					EaseInfoBaseBean infoBaseBean = ParserJson.fromJson(result, EaseInfoBaseBean.class);
					if (infoBaseBean != null && infoBaseBean.isSuccess()) {
						List<EaseInfoBean> list = infoBaseBean.getData();
						if (list != null) {
							// Keyed by chat user id. A repeated id keeps the last bean in the map,
							// while contactList keeps every bean.
							Map<String, User> userlist = new HashMap<String, User>();
							List<User> contactList = new ArrayList<User>();
							for (EaseInfoBean bean : list) {
								User user = new User();
								user.setAccount(bean.getAccount());
								user.setEaseUser(bean.getEaseUser());
								user.setName(bean.getNickName());
								user.setUsername(bean.getAccount());
								user.setHead(bean.getHead());
								contactList.add(user);
								userlist.put(bean.getEaseUser(), user);
							}
							// Two pseudo entries, "item_new_friends" and "item_groups", give the
							// contact list its fixed rows. They go into the application map but
							// not into the saved table.
							User newFriends = new User();
							newFriends.setUsername("item_new_friends");
							newFriends.setAccount("item_new_friends");
							String strChat = mActivity.getString(R.string.Application_and_notify);
							newFriends.setNick(strChat);
							newFriends.setHeader("");
							newFriends.setName(strChat);
							newFriends.setNickName(strChat);
							userlist.put("item_new_friends", newFriends);
							User groupUser = new User();
							String strGroup = mActivity.getString(R.string.group_chat);
							groupUser.setUsername("item_groups");
							groupUser.setNick(strGroup);
							groupUser.setName(strGroup);
							groupUser.setAccount("item_groups");
							groupUser.setHeader("");
							groupUser.setNickName(strGroup);
							userlist.put("item_groups", groupUser);
							// Replaces the application-wide contact map with this new one.
							KzyApplication.getInstance().setContactList(userlist);
							UserDao userDao = new UserDao(mActivity);
							
							userDao.saveContactList(contactList);
							msg.arg1 = 101;
						}
					} else {
						msg.arg1 = 103;
					}
				} else {
					msg.arg1 = 104;
				}
				mGetMyFriendHandler.sendMessage(msg);
			} catch (Exception e) {
				msg = new Message();
				msg.arg1 = 105;
				mGetMyFriendHandler.sendMessage(msg);
				e.printStackTrace();
			} 
		}
	}

	
	/**
	 * the handler for getting friend names and displaying on the contact fragment
	 */
	private Handler mGetMyFriendHandler = new Handler() {
		// Code 102 means a response has arrived and triggers parsing, which sends back one of the
		// codes below. Code 101 refreshes both children. Codes 103 to 105 also refresh both and
		// hide the contact list's progress bar.
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 101) { //success
				if (mContactlistFragment != null) {
					mContactlistFragment.refresh();
				}
				if (mChatAllHistoryFragment != null) {
					mChatAllHistoryFragment.refresh();
				}
			} else if (msg.arg1 == 102) {
				GetMyFriendInfo getMyFriendInfo = new GetMyFriendInfo();
				getMyFriendInfo.run();
			} else if (msg.arg1 == 103 || msg.arg1 == 104 || msg.arg1 == 105) {
				if (mChatAllHistoryFragment != null) {
					mChatAllHistoryFragment.refresh();
				}
				if (mContactlistFragment != null) {
					mContactlistFragment.refresh();
					mContactlistFragment.progressBar.setVisibility(View.GONE);
				}
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * If the chat SDK is not logged in, it shows the loading bar on the UI thread and logs in with
	 * the stored account. The bar is hidden again at once when there is no network. A successful
	 * login sets the nick, loads groups and conversations, and fetches groups from the server. If
	 * already logged in, it fetches groups and refreshes both children. Every UI change made
	 * inside the login callbacks goes through runOnUiThread.
	 */
	private void doInBackground() {
		if (!HXSDKHelper.getInstance().isLogined()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					mCustomProgressBar.setVisibility(View.VISIBLE);
					try {
						if (!NetUtils.hasNetwork(getActivity()) && mCustomProgressBar != null
								&& mCustomProgressBar.getVisibility() == View.VISIBLE) {
							mCustomProgressBar.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						// If the network check throws, the bar is made invisible instead of gone.
						mCustomProgressBar.setVisibility(View.INVISIBLE);
					}
					
					EMChatManager.getInstance().login(mEaseUser, mEasePwd, new EMCallBack() {            // log in to the chat server
						@Override
						public void onSuccess() {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mCustomProgressBar.setVisibility(View.INVISIBLE);
								}
							});
							EMChatManager.getInstance().updateCurrentUserNick(KzyApplication.currentUserNick.trim()); //update user nick name
							try {                                                                                            
								EMGroupManager.getInstance().loadAllGroups(); // load groups
								EMChatManager.getInstance().loadAllConversations(); // load conversations
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										mCustomProgressBar.setVisibility(View.INVISIBLE);
										
									}
								});
								fetchGroupsFromServer();
							}
							catch (Exception e) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										mCustomProgressBar.setVisibility(View.INVISIBLE);
									}
								});
							}
						}

						@Override
						public void onProgress(int progress, String status) {}

						@Override
						public void onError(final int code, final String message) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									mCustomProgressBar.setVisibility(View.INVISIBLE);
								}
							});
						}
					});
				}
				
			});
		} else {
			fetchGroupsFromServer();
			if (mChatAllHistoryFragment != null) {
				mChatAllHistoryFragment.refresh();
			}
			if (mContactlistFragment != null) {
				mContactlistFragment.refresh();
			}
		}
	}
		
	/**
	 * Created with the fragment, so it is never null. Its filter field records whether it is
	 * registered.
	 */
	EaseUserListChangeReceiver mEaseUserListChangeReceiver = new EaseUserListChangeReceiver();
	private IntentFilter mRefreshChatListFilter;
	private RefreshChatListBroadcastReceiver mChatListBroadcastReceiver = new RefreshChatListBroadcastReceiver();
	/**
	 * Refreshes the chat history list on the "com.valredor.chat.refresh" broadcast.
	 */
	class RefreshChatListBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Refreshes the conversation list without reading the intent. Registration in onResume
		 * limits it to the "com.valredor.chat.refresh" action.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			mChatAllHistoryFragment.refresh();
		}
		
	}
}
