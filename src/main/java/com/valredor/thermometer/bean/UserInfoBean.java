/*
 * Serializable user record, also used as is by AssociateAccountBean for associated accounts.
 * MainActivity sends tokenId and mid with each request, and Gson reads the autorizationCode key in
 * either case spelling. Two helpers add logic beyond plain accessors: getChildren never returns
 * null, and getDisplayName falls back to the account.
 */
package com.valredor.thermometer.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 登录用户 / 关联账号的信息 */
public class UserInfoBean implements Serializable {

	private String userId;
	private String account;
	private String pwd;
	private String type;
	private String head;
	private String nickName;
	private String tokenId;
	private String easeUser;
	private String easePwd;
	/**
	 * An int, so an absent value reads as 0.
	 */
	private int mid;
	@SerializedName(value = "autorizationCode", alternate = {"autorizationcode"})
	private String autorizationCode;
	private List<ChildrenInfoBean> children;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getEaseUser() {
		return easeUser;
	}

	public void setEaseUser(String easeUser) {
		this.easeUser = easeUser;
	}

	public String getEasePwd() {
		return easePwd;
	}

	public void setEasePwd(String easePwd) {
		this.easePwd = easePwd;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getAutorizationCode() {
		return autorizationCode;
	}

	public void setAutorizationCode(String autorizationCode) {
		this.autorizationCode = autorizationCode;
	}

	/** 关联账号下的宝宝，没有时为空列表 */
	public List<ChildrenInfoBean> getChildren() {
		// Replaces a null list with an empty one stored in the field, so items added through the
		// returned list stay on this object.
		if (children == null) {
			children = new ArrayList<ChildrenInfoBean>();
		}
		return children;
	}

	/** 显示名：昵称为空时用账号 */
	public String getDisplayName() {
		// Returns null only when the nickname is empty and the account is null as well.
		return TextUtils.isEmpty(nickName) ? account : nickName;
	}
}
