package com.valredor.thermometer.bean;

/**
 * Holds one string, head, exposed read-only through getHead.
 */
public class HeadBean {

	private String head;

	public String getHead() {
		return head;
	}

}
