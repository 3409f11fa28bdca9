/*
 * Response envelope from BaseBean whose Data field carries a list of UserInfoBean entries.
 */
package com.valredor.thermometer.bean;

import java.util.List;

public class UserInfoBaseBean extends BaseBean{

	private List<UserInfoBean> Data;

	public List<UserInfoBean> getData() {
		return Data;
	}

	public void setData(List<UserInfoBean> data) {
		this.Data = data;
	}
	
}
