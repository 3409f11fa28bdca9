/*
 * Serializable envelope carrying a list of EaseInfoBean. BaseBean is not Serializable, so its
 * fields are rebuilt by BaseBean's no-argument constructor on deserialization.
 */
package com.valredor.thermometer.bean;

import java.io.Serializable;
import java.util.List;

public class EaseInfoBaseBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<EaseInfoBean> Data;

	public List<EaseInfoBean> getData() {
		return Data;
	}

	public void setData(List<EaseInfoBean> data) {
		this.Data = data;
	}

}
