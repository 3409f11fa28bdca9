/*
 * Chat friend record carried between the in-memory friend map, the SQLite table and the list
 * screens.
 */
package com.valredor.thermometer.easemob.chatui.domain;

/**
 * 聊天好友
 */
public class User {

	/**
	 * The key of the friend map and the table's primary key.
	 */
	private String username;
	private String nick;
	/**
	 * The displayed nickname; the contact list sorts by it and falls back to easeUser when it is
	 * empty.
	 */
	private String name;
	private String header;
	private String account;
	/**
	 * The chat account, used for profile lookups and group membership.
	 */
	private String easeUser;
	/**
	 * Avatar image address.
	 */
	private String head;
	private String nickName;
	/**
	 * Stored in an INTEGER column; when no value is set it stays at 0.
	 */
	private int mid;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEaseUser() {
		return easeUser;
	}

	public void setEaseUser(String easeUser) {
		this.easeUser = easeUser;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}
}
