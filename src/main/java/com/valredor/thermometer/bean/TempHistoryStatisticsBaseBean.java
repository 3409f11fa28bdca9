/*
 * Response envelope from BaseBean whose Data field carries a list of TempHistoryStatisticsBean
 * entries.
 */
package com.valredor.thermometer.bean;

import java.util.List;

public class TempHistoryStatisticsBaseBean extends BaseBean {

	private List<TempHistoryStatisticsBean> Data;

	public List<TempHistoryStatisticsBean> getData() {
		return Data;
	}

	public void setData(List<TempHistoryStatisticsBean> data) {
		Data = data;
	}
}
