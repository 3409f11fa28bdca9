/*
 * Response envelope whose list of ChildrenInfoBean entries is held in BoundbabyData rather than in
 * a Data field.
 */
package com.valredor.thermometer.bean;

import java.util.List;

public class BindChildrenInfoListBaseBean extends BaseBean {
	
	private List<ChildrenInfoBean> BoundbabyData;

	public List<ChildrenInfoBean> getBoundbabyData() {
		return BoundbabyData;
	}

	public void setBoundbabyData(List<ChildrenInfoBean> data) {
		this.BoundbabyData = data;
	}
}
