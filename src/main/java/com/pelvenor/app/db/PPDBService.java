/*
 * Base class for DAOs that share one SQLite file. Subclasses call openDB() before each batch of
 * statements and closeDB() after it. The cart, user and enroll_info tables are created the first
 * time the file is opened. The helper is static and shared by every subclass, while each DAO
 * instance keeps its own handle in sqLiteDatabase.
 */
package com.pelvenor.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvenor.app.PPApplication;

/**
 * DAO 基类：openDB() 打开数据库，closeDB() 关闭
 */
public class PPDBService {

	private static final String DB_NAME = "pinpa.db";
	private static final int DB_VERSION = 1;
	/**
	 * Rebuilt whenever PPApplication returns a different context, so the helper never holds an
	 * outdated one.
	 */
	private static DBHelper helper;

	protected SQLiteDatabase sqLiteDatabase;

	protected synchronized void openDB() {
		if (helper == null || helper.context != PPApplication.getContext()) {
			helper = new DBHelper(PPApplication.getContext());
		}
		sqLiteDatabase = helper.getWritableDatabase();
	}

	protected synchronized void closeDB() {
		if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
			sqLiteDatabase.close();
		}
	}

	private static class DBHelper extends SQLiteOpenHelper {

		final Context context;

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE cart (pid INTEGER PRIMARY KEY, count INTEGER, pname TEXT, price REAL, partnum INTEGER, store INTEGER)");
			db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, json TEXT)");
			db.execSQL("CREATE TABLE enroll_info (infoid INTEGER PRIMARY KEY, json TEXT, isdefault INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
