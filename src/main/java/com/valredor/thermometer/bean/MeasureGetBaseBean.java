/*
 * Response envelope from BaseBean whose Data field carries a list of MeasureGetBean entries.
 */
package com.valredor.thermometer.bean;

import java.util.List;

public class MeasureGetBaseBean extends BaseBean {
	private List<MeasureGetBean> Data;

	public List<MeasureGetBean> getData() {
		return Data;
	}

	public void setData(List<MeasureGetBean> data) {
		this.Data = data;
	}

}
