/*
 * String keys shared by the chat UI; setUserHead compares a username with NEW_FRIENDS_USERNAME to
 * give that entry an empty index header.
 */
package com.valredor.thermometer.easemob.chatui;

public class Constant {

	/**
	 账号被移除
	 */
	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String GROUP_USERNAME = "item_groups";
	
	/**
	 * 好友请求
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	
	/**
	 * 语音通话
	 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	
	/**
	 * 视频通话
	 */
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
