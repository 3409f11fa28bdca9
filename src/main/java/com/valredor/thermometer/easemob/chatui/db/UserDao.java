/*
 * Keeps chat friends in a local SQLite table with one row per username, which is the primary key.
 * Saving one user or a list writes each row with replace, overwriting any row that has the same
 * username. getContactList reads every row back into a map keyed by username. The helper creates
 * the table on first use.
 */
package com.valredor.thermometer.easemob.chatui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valredor.thermometer.easemob.chatui.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友列表的本地数据库，按 username 保存
 */
public class UserDao {

	private static final String TABLE_NAME = "users";
	/**
	 * The order of these columns matches the fixed cursor indices 0 to 8 that getContactList
	 * reads.
	 */
	private static final String[] COLUMNS = {"username", "nick", "name", "header", "account", "easeUser", "head", "nickName", "mid"};
	private final SQLiteOpenHelper mHelper;

	public UserDao(Context context) {
		// Database version 1. onUpgrade does nothing, so raising the version would leave the old
		// table unchanged.
		mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "chat_users.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (username TEXT PRIMARY KEY, nick TEXT, name TEXT, header TEXT,"
						+ " account TEXT, easeUser TEXT, head TEXT, nickName TEXT, mid INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Each user is written with its own replace call; a list containing the same username
		// twice ends with the last entry.
		for (User user : contactList) {
			save(db, user);
		}
	}

	public void saveContact(User user) {
		save(mHelper.getWritableDatabase(), user);
	}

	private void save(SQLiteDatabase db, User user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("nick", user.getNick());
		values.put("name", user.getName());
		values.put("header", user.getHeader());
		values.put("account", user.getAccount());
		values.put("easeUser", user.getEaseUser());
		values.put("head", user.getHead());
		values.put("nickName", user.getNickName());
		values.put("mid", user.getMid());
		// SQLite replace deletes any row with the same username and inserts this one, so every
		// column is overwritten, including with nulls.
		db.replace(TABLE_NAME, null, values);
	}

	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		// With no selection or order, all rows are returned in an unspecified order, which does
		// not matter because they are placed into a HashMap.
		Cursor cursor = mHelper.getReadableDatabase().query(TABLE_NAME, COLUMNS, null, null, null, null, null);
		while (cursor.moveToNext()) {
			User user = new User();
			user.setUsername(cursor.getString(0));
			user.setNick(cursor.getString(1));
			user.setName(cursor.getString(2));
			user.setHeader(cursor.getString(3));
			user.setAccount(cursor.getString(4));
			user.setEaseUser(cursor.getString(5));
			user.setHead(cursor.getString(6));
			user.setNickName(cursor.getString(7));
			user.setMid(cursor.getInt(8));
			users.put(user.getUsername(), user);
		}
		cursor.close();
		return users;
	}
}
