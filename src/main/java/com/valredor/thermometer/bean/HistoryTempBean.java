/*
 * Holds one temperature reading as a Parcelable, with a Comparator that orders readings by
 * measured value. Its equals and hashCode are keyed on id, value and date. writeToParcel and the
 * Parcel constructor must handle the eight fields in the same order, so a field added to one must
 * be added to the other at the same place.
 */
package com.valredor.thermometer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class HistoryTempBean extends BaseBean implements Comparator<HistoryTempBean>,Parcelable{

	/**
	 * Lets Android rebuild beans from a Parcel through the Parcel constructor, and build arrays of
	 * them.
	 */
	public static final Parcelable.Creator<HistoryTempBean> CREATOR = new Parcelable.Creator<HistoryTempBean>() {
		public HistoryTempBean createFromParcel(Parcel source) {
			return new HistoryTempBean(source);
		}

		@Override
		public HistoryTempBean[] newArray(int size) {
			return new HistoryTempBean[size];
		}
	};
	/** id */
	private String id;
	/** 状态 */
	private int stateCode;
	/** 输出的特征值对应的UUID */
	private String charUUID;
	/** 数据包 */
	private String dataHex;
	/** 温度类型 */
	private int tempType;
	/** 测量值 */
	private float num;
	/** 测量时间 */
	private String date;
	/** 测量脱落状态 */
	private int fastenStatus;

	public HistoryTempBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getStateCode() {
		return stateCode;
	}

	@Override
	public int compare(HistoryTempBean lhs, HistoryTempBean rhs) {
		float a = lhs.getNum();
		float b = rhs.getNum();
		// Ascending by num: 36.5 against 37.0 gives -1. The last branch is reached only when a
		// value is NaN, and (int) of NaN is 0, so such pairs compare as equal.
		return a > b ? 1 : a == b ? 0 : a < b ? -1 : (int) (a - b);
	}

	public float getNum() {
		return num;
	}

	public void setNum(float num) {
		this.num = num;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	public String getCharUUID() {
		return charUUID;
	}

	public void setCharUUID(String charUUID) {
		this.charUUID = charUUID;
	}

	public String getDataHex() {
		return dataHex;
	}

	public void setDataHex(String dataHex) {
		this.dataHex = dataHex;
	}

	public int getTempType() {
		return tempType;
	}

	public void setTempType(int tempType) {
		this.tempType = tempType;
	}

	public int getFastenStatus() {
		return fastenStatus;
	}

	public void setFastenStatus(int fastenStatus) {
		this.fastenStatus = fastenStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(stateCode);
		dest.writeString(charUUID);
		dest.writeString(dataHex);
		dest.writeInt(tempType);
		dest.writeFloat(num);
		dest.writeString(date);
		dest.writeInt(fastenStatus);
	}
	
	/**
	 * Two beans are equal when id, num and date are set and all match; otherwise this falls back to
	 * identity. Anything that is not a HistoryTempBean, null included, is unequal.
	 */
	public boolean equals(Object o){
		if (!(o instanceof HistoryTempBean))
		return false;
		HistoryTempBean temp = (HistoryTempBean) o;
		// num is compared with ==, so NaN readings never match here, and 0.0 matches -0.0.
		if(temp.getId() != null && temp.getId().equals(this.id) && temp.getNum()==this.num && temp.getDate() != null && temp.getDate().equals(this.date))
		return true;
		else
		return super.equals(o);
	}

	/**
	 * Built from id and date, which equal beans share.
	 */
	public int hashCode(){
		// Null fields contribute 0; num is not used, so beans equal under the first test of equals
		// always share a hash.
		return (id == null ? 0 : id.hashCode()) * 31 + (date == null ? 0 : date.hashCode());
	}
	
	
	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; any mismatch would shift
	 * every later field.
	 */
	public HistoryTempBean(Parcel source) {
		id = source.readString();
		stateCode = source.readInt();
		charUUID = source.readString();
		dataHex = source.readString();
		tempType = source.readInt();
		num = source.readFloat();
		date = source.readString();
		fastenStatus = source.readInt();
	}

}
