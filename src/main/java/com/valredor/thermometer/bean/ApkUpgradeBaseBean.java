/*
 * Response envelope from BaseBean whose Data field carries a list of ApkUpgradeBean entries.
 */
package com.valredor.thermometer.bean;

import java.util.List;

public class ApkUpgradeBaseBean extends BaseBean {

	private List<ApkUpgradeBean> Data;

	public List<ApkUpgradeBean> getData() {
		return Data;
	}

	public void setData(List<ApkUpgradeBean> data) {
		Data = data;
	}
}
