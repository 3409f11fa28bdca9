package com.valredor.thermometer.easemob.chatui;

import com.valredor.thermometer.easemob.applib.controller.HXSDKHelper;
import com.valredor.thermometer.easemob.chatui.domain.User;

import java.util.Map;

/**
 * 应用的环信帮助类，保存内存中的好友列表
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	private Map<String, User> contactList;

	public Map<String, User> getContactList() {
		return contactList;
	}

	/** null 时清空 */
	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
}
