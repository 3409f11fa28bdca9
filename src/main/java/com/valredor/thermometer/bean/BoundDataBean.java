/*
 * Response envelope with two string fields, Children and Temprature, plus a BoundbabyData list.
 * Unlike BindChildrenInfoListBaseBean, that list holds UserInfoBean entries rather than
 * ChildrenInfoBean.
 */
package com.valredor.thermometer.bean;

import java.util.List;

public class BoundDataBean extends BaseBean {
	private String Children;
	private String Temprature;
	private List<UserInfoBean> BoundbabyData;

	public String getChildren() {
		return Children;
	}

	public void setChildren(String children) {
		Children = children;
	}

	public String getTemprature() {
		return Temprature;
	}

	public void setTemprature(String temprature) {
		Temprature = temprature;
	}

	public List<UserInfoBean> getBoundbabyData() {
		return BoundbabyData;
	}

	public void setBoundbabyData(List<UserInfoBean> boundbabyData) {
		BoundbabyData = boundbabyData;
	}
	
}
