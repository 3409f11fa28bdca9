/*
 * Extends the chat helper by registering two SDK listeners in onInit and by holding the in-memory
 * friend map. When a friend request is accepted, the contact listener fetches that user's profile
 * from the app server, adds the user to the map and broadcasts a contact-list refresh. The event
 * listener broadcasts a conversation refresh for each new message. Screens read and replace the
 * map through getContactList and setContactList.
 */
package com.valredor.thermometer.easemob.chatui;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.valredor.thermometer.bean.EaseInfoBaseBean;
import com.valredor.thermometer.bean.EaseInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.easemob.applib.controller.HXSDKHelper;
import com.valredor.thermometer.easemob.chatui.domain.User;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用的环信帮助类，保存内存中的好友列表；好友或消息变化时发广播刷新聊天界面
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	/**
	 * Keyed by chat account. It stays null until setContactList supplies a map or the first
	 * accepted friend request creates one.
	 */
	private Map<String, User> contactList;

	/** 对方同意了好友请求：向服务器查询昵称和头像，加入好友列表，刷新通讯录 */
	private final EMContactListener contactListener = new EMContactListener() {
		@Override
		public void onContactAgreed(String username) {
			// The chat account fills both username and easeUser, so the entry is usable even when
			// the profile lookup below fails.
			User user = new User();
			user.setUsername(username);
			user.setEaseUser(username);
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mid", Integer.toString(KzyApplication.getInstance().userInfo.getMid()));
				params.put("token", KzyApplication.getInstance().userInfo.getTokenId());
				params.put("easeIds", username);
				params.put("page", "1");
				params.put("count", "1");
				// Requests one record (page 1, count 1) filtered by this account. Only the first
				// item of a successful, non-empty reply supplies the account, nickname and avatar.
				EaseInfoBaseBean info = ParserJson.fromJson(HttpAPI.easeGetList(params), EaseInfoBaseBean.class);
				if (info != null && info.isSuccess() && info.getData() != null && !info.getData().isEmpty()) {
					EaseInfoBean bean = info.getData().get(0);
					user.setAccount(bean.getAccount());
					user.setName(bean.getNickName());
					user.setHead(bean.getHead());
				}
			} catch (Throwable e) {
				// 查询失败时只有聊天账号，通讯录再向服务器查询
				e.printStackTrace();
			}
			// The map is created lazily under the helper's lock, so two acceptances arriving
			// together do not each create their own map and lose an entry.
			synchronized (DemoHXSDKHelper.this) {
				if (contactList == null) {
					contactList = new HashMap<String, User>();
				}
				contactList.put(username, user);
			}
			// The extra names the contact-list fragment as the screen to refresh.
			appContext.sendBroadcast(new Intent("EaseUserListChangeReceiver").putExtra("fragmenttype", "contactListFragment"));
		}
	};

	/** 新消息：刷新会话列表 */
	private final EMEventListener eventListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
				appContext.sendBroadcast(new Intent("com.valredor.chat.refresh"));
			}
		}
	};

	@Override
	public synchronized boolean onInit(Context context) {
		super.onInit(context);
		// Repeated onInit calls register the same two listener objects again.
		EMContactManager.getInstance().setContactListener(contactListener);
		EMChatManager.getInstance().registerEventListener(eventListener);
		return true;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	/** null 时清空 */
	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
}
