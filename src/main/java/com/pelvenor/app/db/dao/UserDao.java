/*
 * Keeps the logged-in user as one Gson JSON row in the user table. insertUser always writes id 1
 * through replace, so the table holds at most one row. getUser decodes that row or returns null,
 * and deleteUser empties the table.
 */
package com.pelvenor.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.pelvenor.app.db.PPDBService;
import com.pelvenor.app.entity.UserEntity;

/**
 * 保存登录用户，重启后仍然登录
 */
public class UserDao extends PPDBService {

	private static UserDao instance;

	public static UserDao getInstance() {
		if (instance == null) {
			synchronized (UserDao.class) {
				if (instance == null) {
					instance = new UserDao();
				}
			}
		}
		return instance;
	}

	private static final String TABLE_NAME = "user";

	public void insertUser(UserEntity user) {
		openDB();
		ContentValues values = new ContentValues();
		// A fixed key of 1 makes replace overwrite the previous user instead of adding a second
		// row.
		values.put("id", 1);
		values.put("json", new Gson().toJson(user));
		sqLiteDatabase.replace(TABLE_NAME, null, values);
		closeDB();
	}

	public UserEntity getUser() {
		openDB();
		UserEntity user = null;
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[] { "json" }, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			user = new Gson().fromJson(cursor.getString(0), UserEntity.class);
		}
		cursor.close();
		closeDB();
		return user;
	}

	public void deleteUser() {
		openDB();
		sqLiteDatabase.delete(TABLE_NAME, null, null);
		closeDB();
	}
}
