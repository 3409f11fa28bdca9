/*
 * Callback through which SQLiteDB's history queries deliver their list of readings.
 */
package com.valredor.thermometer.db;

import com.valredor.thermometer.bean.HistoryTempBean;

import java.util.List;

public interface HistoryTempListener {
	public void onSuccess(List<HistoryTempBean> historyTempBeans);
}
