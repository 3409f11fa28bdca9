/*
 * Keeps temperature readings and cooling-measure entries in a local SQLite database. The
 * constructor opens a writable connection at once, and every later method uses that shared db
 * field until close. Readings are tagged with user and child ids. History queries filter on those
 * ids and a collect_date range, then pass the rows to a HistoryTempListener on the calling thread.
 * A fever count groups consecutive readings at or above a stored threshold.
 */
package com.valredor.thermometer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.HistoryTempBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * android 数据库
 * 
 */
public class SQLiteDB {
	/**
	 * 数据库操作
	 * 
	 */
	private SQLiteOpenHelper helper = null;
	private SQLiteDatabase db = null;
	
	/** 历史温度表 */
	public static final String TAB_TEMP_NAME = "kzy_temp_cache_table";
	/** 降温措施表 */
	public static final String TAB_COOLINGMEASURE_NAME = "kzy_measure_cache_table";

	/**
	 * Raising this calls onUpgrade, which is empty, so existing tables keep their current columns.
	 */
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "kzy_temperature_db";

	private Context mContext;
	
	/**
	 * 
	 * @param context
	 *            android activity的上下文
	 */
	public SQLiteDB(Context context) {
		this.mContext = context;
		helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			}

			// Runs inside the getWritableDatabase call below when the database file is first
			// created, before the db field is assigned.
			@Override
			public void onCreate(SQLiteDatabase db) {
				if (!hasTable(TAB_TEMP_NAME)) {
					// Every column except _id is TEXT, so the collect_date filters and ordering in
					// the queries are string comparisons.
					String createTabSQL = "CREATE TABLE " + TAB_TEMP_NAME
							+ " (_id INTEGER PRIMARY KEY autoincrement,"
							+ "user_id TEXT,baby_id TEXT,"
							+ "temp_value TEXT,collect_date TEXT);";
					db.execSQL(createTabSQL);
				}
				
				if (!hasTable(TAB_COOLINGMEASURE_NAME)) {
					String createCoolingMeasureTab = "CREATE TABLE " + TAB_COOLINGMEASURE_NAME
							+ " (_id INTEGER PRIMARY KEY autoincrement,"
							+ "measure_id TEXT,measure_name TEXT,write_time TEXT);";
					db.execSQL(createCoolingMeasureTab);
				}
			}
		};
		db = helper.getWritableDatabase();
	}

	/**
	 * 关闭连接和help
	 */
	public void close() {
		db.close();
		helper.close();
	}
	
	public SQLiteDatabase getSqliteDB() {
		return db;
	}
	
	/**
	 * 判断指定表名的表是否存在
	 * return true 存在  false不存在
	 */
	public boolean hasTable(String table_name) {
		boolean result = false;
		// Counts the sqlite_master table entries for the trimmed name; any exception, such as a
		// null name, is swallowed and reported as false.
		try {
			String sql_table = "select count(*) as c from Sqlite_master where type='table' and name =?";
			Cursor cur = db.rawQuery(sql_table, new String[]{table_name.trim()});
			if (cur.moveToNext()) {
				int count = cur.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cur.close();

		} catch (Exception e) {
		}
		return result;
	}
	
	/** 删除指定表名的表  */
	public void delTable(String tablename) {
		// The name goes straight into the SQL text; nothing happens if the table is absent.
		if (hasTable(tablename)) {
			db.execSQL("DROP TABLE " + tablename);
		}
	}
	
	/** 清除表数据  */
	public void clearTable(String tablename) {
		if (hasTable(tablename)) {
			// Removes every row but keeps the table and its schema.
			db.execSQL("delete from " + tablename);
		}
	}
	
	/**
	 * 插入温度值
	 * 
	 * @param mTempDataInfo
	 * @return 新插入行的ID，失败返回 -1
	 */
	public synchronized long insertTempNum(UserInfoBean userInfoBean, ChildrenInfoBean childrenInfoBean, HistoryTempBean mTempDataInfo) {
		Long ret = Long.valueOf(-1);
		db.beginTransaction();
		
		String userId = "";
		String babyId = "";
		// If either bean is null both ids stay empty, and such rows match only a query also made
		// with a null bean.
		if (userInfoBean != null && childrenInfoBean != null) {
			userId = userInfoBean.getMid() + "";
			babyId = childrenInfoBean.getId() + "";
		}
		
		ContentValues cv = new ContentValues();
		cv.put("user_id", userId);
		cv.put("baby_id", babyId);
		cv.put("temp_value", mTempDataInfo.getNum());
		cv.put("collect_date", mTempDataInfo.getDate());
		// insert yields the new row id or -1 on failure; the transaction is committed either way.
		ret = db.insert(TAB_TEMP_NAME, null, cv);
		db.setTransactionSuccessful();
		db.endTransaction();
		
		return ret.longValue();
	}
	
	/**
	 * 获取从指定时间起的温度值
	 * 
	 * @param day
	 *            起始时间
	 */
	public synchronized void getHistoryTempByDateAndUser(UserInfoBean userInfoBean, ChildrenInfoBean childrenInfoBean,
			HistoryTempListener responseListener, String day) {
		String userId = "";
		String childId = "";
		if (userInfoBean != null && childrenInfoBean != null) {
			userId = userInfoBean.getMid() + "";
			childId = childrenInfoBean.getId() + "";
		}
		
		List<HistoryTempBean> tempDataInfoList = new ArrayList<HistoryTempBean>();
		// Rows come back in ascending string order of collect_date; day is an inclusive lower
		// bound.
		String allTempSql = "SELECT temp_value,collect_date FROM " + TAB_TEMP_NAME + " WHERE collect_date >= ? AND user_id=? AND baby_id=? ORDER BY collect_date ASC";
		Cursor cursor = db.rawQuery(allTempSql, new String[]{day, userId, childId});
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				HistoryTempBean te = new HistoryTempBean();
				te.setNum(cursor.getFloat(0));
				te.setDate(cursor.getString(1));
				tempDataInfoList.add(te);
			}
		}
		cursor.close();
		// The listener is called before this method returns, with an empty list when nothing
		// matches.
		responseListener.onSuccess(tempDataInfoList);
	}
	
	/**
	 * 获取指定时间内的温度值
	 * 
	 * @param startTime
	 *            起始时间
	 * @param endTime
	 *            结束时间
	 */
	public synchronized void getHistoryTempByDateAndUser(UserInfoBean userInfoBean, ChildrenInfoBean childrenInfoBean,
			HistoryTempListener responseListener, String startTime, String endTime) {
		// Unlike the single-date overload, any failure is printed and the listener is then not
		// called.
		try {
			String userId = "";
			String childId = "";
			if (userInfoBean != null && childrenInfoBean != null) {
				userId = userInfoBean.getMid() + "";
				childId = childrenInfoBean.getId() + "";
			}
			
			String allTempSql = "SELECT temp_value,collect_date FROM " + TAB_TEMP_NAME + " WHERE collect_date >= ? AND collect_date<=? AND user_id=? AND baby_id=? ORDER BY collect_date ASC";
			
			List<HistoryTempBean> tempDataInfoList = new ArrayList<HistoryTempBean>();
			Cursor cursor = db.rawQuery(allTempSql, new String[]{startTime, endTime, userId, childId});
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					HistoryTempBean te = new HistoryTempBean();
					te.setNum(cursor.getFloat(0));
					te.setDate(cursor.getString(1));
					tempDataInfoList.add(te);
				}
			}
			cursor.close();
			responseListener.onSuccess(tempDataInfoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按照ID删掉数据库中对应的降温措施
	 * 
	 * @param contentID
	 * @return 删除的行数
	 */
	public synchronized int deleteAMeasure(int contentID) {
		// Returns 0 when no cooling-measure row has that _id.
		return db.delete(TAB_COOLINGMEASURE_NAME, "_id=?",
				new String[] { contentID + "" });
	}
	
	/** 
	 * 计算发热数
	 * @param mTempDataInfoList
	 * @return
	 */
	private synchronized String calcFeverCount(List<HistoryTempBean> mTempDataInfoList) {
		// Splits the readings into fever episodes, each a run of consecutive readings at or above
		// the stored highest-temperature threshold, and returns the number of runs as a string.
		List<List<HistoryTempBean>> mFeverLists = new ArrayList<List<HistoryTempBean>>();
		List<HistoryTempBean> tempList = new ArrayList<HistoryTempBean>();
		
		int count = mTempDataInfoList.size();
		for (int i = 0; i < count; i++) {
			HistoryTempBean iTempObj = mTempDataInfoList.get(i);
			HistoryTempBean beforeObj = null;
			// The first reading is compared with itself, so it can never close an episode.
			if (i == 0) {
				beforeObj = mTempDataInfoList.get(i);
			} else {
				beforeObj = mTempDataInfoList.get(i - 1);
			}
			
			// The threshold is read again from shared preferences for each reading.
			float maxTempValue = SpUtil.getFloatSp(mContext, SpUtil.KZY_SHARE_RING_HIGHEST_TEMP_VALUE);
			if (iTempObj.getNum() < maxTempValue) {
				// A reading below the threshold closes the current run only if the previous
				// reading was at or above it. With threshold 38, readings 37, 38.5, 39, 37, 38.2
				// close [38.5, 39] at the second 37 and leave [38.2] open, giving "2".
				if (beforeObj.getNum() >= maxTempValue) {
					mFeverLists.add(tempList);
					tempList = new ArrayList<HistoryTempBean>();
				}
			} else {
				tempList.add(iTempObj);
			}
		}
		
		// Saves a run still open at the end; an empty input list returns "0".
		if (tempList.size() > 0) {
			mFeverLists.add(tempList);
		}
		
		return mFeverLists.size() + "";
	}
}
