package com.valredor.thermometer.bean;

/**商城网址*/
public class MallEcodeBean extends BaseBean {

	/**
	 * The payload is a single string rather than a list.
	 */
	private String Data;

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}

}
