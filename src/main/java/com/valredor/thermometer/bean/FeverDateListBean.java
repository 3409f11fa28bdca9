package com.valredor.thermometer.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable envelope carrying a list of FeverDateBean; BaseBean's own fields are not
 * serialized, since BaseBean is not Serializable.
 */
public class FeverDateListBean extends BaseBean implements Serializable{

	private List<FeverDateBean> Data;

	public List<FeverDateBean> getData() {
		return Data;
	}

	public void setData(List<FeverDateBean> data) {
		this.Data = data;
	}
}
