/*
 * Read-only Gson model on top of BaseBean; each key also accepts its lowercase spelling through
 * the alternate names.
 */
package com.valredor.thermometer.bean;

import com.google.gson.annotations.SerializedName;

/** 关联宝宝的实时温度：Time 为毫秒时间，Num 为逗号分隔的一批温度值 */
public class RealTempBaseBean extends BaseBean {

	@SerializedName(value = "Time", alternate = {"time"})
	private String Time;
	@SerializedName(value = "Num", alternate = {"num"})
	private String Num;

	public String getTime() {
		return Time;
	}

	public String getNum() {
		return Num;
	}
}
