/*
 * Response envelope from BaseBean whose Data field carries a list of AssociateAccountBean entries.
 */
package com.valredor.thermometer.bean;

import java.util.List;

public class AssoicateAccountBaseBean extends BaseBean {

	private List<AssociateAccountBean> Data;

	public List<AssociateAccountBean> getData() {
		return Data;
	}

	public void setData(List<AssociateAccountBean> data) {
		Data = data;
	}
}
