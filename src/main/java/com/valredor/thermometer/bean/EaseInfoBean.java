/*
 * Serializable holder for a chat user's ease name, account, head, nickname and numeric mid, with
 * plain getters and setters; mid reads as 0 when never set.
 */
package com.valredor.thermometer.bean;

import java.io.Serializable;

public class EaseInfoBean implements Serializable {

	private String easeUser;
	private String account;
	private String head;
	private String nickName;
	private int mid;

	public String getEaseUser() {
		return easeUser;
	}

	public void setEaseUser(String easeUser) {
		this.easeUser = easeUser;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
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
