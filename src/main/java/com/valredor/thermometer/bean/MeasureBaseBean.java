/*
 * Response envelope from BaseBean whose Data field carries a list of MeasureBean entries.
 */
package com.valredor.thermometer.bean;

import java.util.List;

public class MeasureBaseBean extends BaseBean {
	
	private List<MeasureBean> Data;

	public List<MeasureBean> getData() {
		return Data;
	}

	public void setData(List<MeasureBean> data) {
		this.Data = data;
	}

}
