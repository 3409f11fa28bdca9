/*
 * Serializable record of one care measure with plain getters and setters. Numeric fields read as 0
 * when unset, so a 0 status or temperature cannot be told apart from a missing one. Creation and
 * effect times stay as unparsed strings, and the two temperatures are floats that nothing here
 * range-checks.
 */
package com.valredor.thermometer.bean;

import java.io.Serializable;

public class MeasureBean implements Serializable {

	private String measureid;
	private int basicMeasureId;
	private String measureName;
	private String createTime;
	private String effectTime;
	private int measureStatus;
	private String content;
	private String photo;
	private float createTemp;
	private float halfHourTemp;

	public String getMeasureid() {
		return measureid;
	}

	public void setMeasureid(String measureid) {
		this.measureid = measureid;
	}

	public int getBasicMeasureId() {
		return basicMeasureId;
	}

	public void setBasicMeasureId(int basicMeasureId) {
		this.basicMeasureId = basicMeasureId;
	}

	public String getMeasureName() {
		return measureName;
	}

	public void setMeasureName(String measureName) {
		this.measureName = measureName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEffectTime() {
		return effectTime;
	}

	public void setEffectTime(String effectTime) {
		this.effectTime = effectTime;
	}

	public int getMeasureStatus() {
		return measureStatus;
	}

	public void setMeasureStatus(int measureStatus) {
		this.measureStatus = measureStatus;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public float getCreateTemp() {
		return createTemp;
	}

	public void setCreateTemp(float createTemp) {
		this.createTemp = createTemp;
	}

	public float getHalfHourTemp() {
		return halfHourTemp;
	}

	public void setHalfHourTemp(float halfHourTemp) {
		this.halfHourTemp = halfHourTemp;
	}

}
