/*
 * Plain holder for an app version string and its matching address, with no checks on either.
 */
package com.valredor.thermometer.bean;

public class ApkUpgradeBean {

	private String appVersion;
	private String appAddr;

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppAddr() {
		return appAddr;
	}

	public void setAppAddr(String appAddr) {
		this.appAddr = appAddr;
	}

}
