/*
 * Response envelope whose Data field is a single ChildrenInfoBean, not a list.
 */
package com.valredor.thermometer.bean;

public class ChildrenbaseBean extends BaseBean {

	private ChildrenInfoBean Data;

	public ChildrenInfoBean getData() {
		return Data;
	}

	public void setData(ChildrenInfoBean data) {
		Data = data;
	}
	
}
