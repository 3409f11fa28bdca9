/*
 * Serializable record of one child as the server returns it. MainActivity keeps the first child of
 * a list in KzyApplication and sends its id as the mcid parameter when uploading readings. Every
 * field is an unparsed string, so birth and grade keep whatever text form the server used.
 */
package com.valredor.thermometer.bean;

import java.io.Serializable;

public class ChildrenInfoBean implements Serializable {

	private String id;
	private String childId;
	private String userId;
	private String name;
	private String grade;
	private String birth;
	private String photo;
	private String avatar;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
