package com.valredor.thermometer.net;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.bean.HistoryTempBean;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b>解析json数据<br>
*/
public class ParserJson {

	/**
	 * 解析完成结果的json数据
	 * @param result   待解析的json字符串
	 * @param cls	   需要转化成的类
	 * @return 解析得到的对象，解析失败时返回 cls 的实例，其标志为 false
	 */
	public static <T extends BaseBean> T fromJson(String result, Class<T> cls){
		// Only JsonSyntaxException is caught; any other exception from Gson reaches the caller.
		T bean = null;
		try {
			bean = new Gson().fromJson(result, cls);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		if (bean == null) {
			// On malformed or empty JSON the caller gets an instance of cls whose flag is false.
			bean = new Gson().fromJson("{}", cls);
			bean.setIsSuccess(false);
			bean.setMsg("服务器端数据出错");
		}
		return bean;
	}
	
	/**
	 *    解析历史数据列表
	 *            value {num: "42.6", date: "2015-6-9", time: "12:02"} 
     */
	public static List<HistoryTempBean> parseJsonToHistoryTempBeans(JsonArray historyTempArray) {
		List<HistoryTempBean> data = new ArrayList<HistoryTempBean>();

		for(int i = 0, len = historyTempArray.size(); i < len; i++){
			JsonElement ele = historyTempArray.get(i);
			JsonObject objtemp = ele.getAsJsonObject();
			HistoryTempBean bean = new HistoryTempBean();
			// Each element must be an object with num, date and time; a missing key throws and
			// ends the whole parse.
			bean.setNum(objtemp.get("num").getAsFloat());
			// Date and time are joined with one space, so "2015-6-9" and "12:02" give "2015-6-9
			// 12:02".
			bean.setDate(objtemp.get("date").getAsString() + " " + objtemp.get("time").getAsString());
			data.add(bean);
		}
		return data;
	}
}
