/*
 * Response envelope from BaseBean whose Data field carries a list of ChildrenInfoBean entries.
 */
package com.valredor.thermometer.bean;

import java.util.List;

public class ChildrenInfoListBaseBean extends BaseBean {

	private List<ChildrenInfoBean> Data;

	public List<ChildrenInfoBean> getData() {
		return Data;
	}

	public void setData(List<ChildrenInfoBean> data) {
		Data = data;
	}

}
