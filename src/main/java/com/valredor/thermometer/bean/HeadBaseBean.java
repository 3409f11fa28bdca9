package com.valredor.thermometer.bean;

/**
 * Response envelope whose Data is a single HeadBean, exposed only through a getter.
 */
public class HeadBaseBean extends BaseBean {

	private HeadBean Data;

	public HeadBean getData() {
		return Data;
	}

}
