/*
 * Plain holder for one period's fever statistics. The highest temperature, fever duration and
 * fever count are all floats and read as 0 when absent. The fever date and the other date fields
 * are kept as raw text, so comparing or formatting them is left to callers.
 */
package com.valredor.thermometer.bean;

public class TempHistoryStatisticsBean {

	private String id;
	private float highTemperature;
	private float feverDuration;
	private float feverTimes;
	private String feverConclusion;
	private String feverDate;
	private String date;
	private String sdate;
	private String edate;
	private String index;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public float getHighTemperature() {
		return highTemperature;
	}

	public void setHighTemperature(float highTemperature) {
		this.highTemperature = highTemperature;
	}

	public float getFeverDuration() {
		return feverDuration;
	}

	public void setFeverDuration(float feverDuration) {
		this.feverDuration = feverDuration;
	}

	public float getFeverTimes() {
		return feverTimes;
	}

	public void setFeverTimes(float feverTimes) {
		this.feverTimes = feverTimes;
	}

	public String getFeverConclusion() {
		return feverConclusion;
	}

	public void setFeverConclusion(String feverConclusion) {
		this.feverConclusion = feverConclusion;
	}

	public String getFeverDate() {
		return feverDate;
	}

	public void setFeverDate(String feverDate) {
		this.feverDate = feverDate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getEdate() {
		return edate;
	}

	public void setEdate(String edate) {
		this.edate = edate;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

}
