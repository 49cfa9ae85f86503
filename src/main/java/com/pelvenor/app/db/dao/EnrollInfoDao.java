/*
 * Caches the user's contact entries in enroll_info, one row per infoid, with the entity stored as
 * Gson JSON and an isdefault flag. Writes use replace keyed on infoid, then setDefault picks the
 * single default row. Reads go through query, which decodes the rows in infoid order. Every public
 * call opens and closes the database itself, which is why insertEnrollInfos reads the old default
 * before opening and sets the new one only after closing.
 */
package com.pelvenor.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvenor.app.db.PPDBService;
import com.pelvenor.app.entity.EnrollInfoEntity;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 联系方式（下单用的姓名、电话、地址）的本地缓存，其中一条是默认联系方式
 */
public class EnrollInfoDao extends PPDBService {

	private static EnrollInfoDao instance;

	public static EnrollInfoDao getInstance() {
		if (instance == null) {
			synchronized (EnrollInfoDao.class) {
				if (instance == null) {
					instance = new EnrollInfoDao();
				}
			}
		}
		return instance;
	}

	private static final String TABLE_NAME = "enroll_info";

	public boolean hasInfo() {
		return getInfoList().size() > 0;
	}

	/** 服务器的联系方式列表替换本地缓存，默认项保留；没有默认项时第一条为默认 */
	public void insertEnrollInfos(ArrayList<EnrollInfoEntity> infos) {
		// Read before openDB, because query ends with closeDB and would close the handle in the
		// middle of the transaction below.
		EnrollInfoEntity def = getDefaultInfo();
		openDB();
		sqLiteDatabase.beginTransaction();
		// Every old row is removed first, so entries missing from the server list disappear, and
		// values() writes isdefault 0 on each new row.
		sqLiteDatabase.delete(TABLE_NAME, null, null);
		for (EnrollInfoEntity info : infos) {
			sqLiteDatabase.replace(TABLE_NAME, null, values(info));
		}
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
		closeDB();
		if (infos.size() > 0) {
			// Keeps the old default if its infoid is still present, otherwise uses the first
			// entry. For example, an old default of 7 with new ids 3 and 5 makes 3 the default. An
			// empty list leaves no default row.
			setDefault(def != null && getInfo(def.getInfoid()) != null ? def.getInfoid() : infos.get(0).getInfoid());
		}
	}

	/** 新建或修改的联系方式存入缓存并设为默认 */
	public void insertEnrollInfo(EnrollInfoEntity info) {
		openDB();
		sqLiteDatabase.replace(TABLE_NAME, null, values(info));
		closeDB();
		// The saved entry always becomes the default, even when it was an edit of a non-default
		// entry.
		setDefault(info.getInfoid());
	}

	public void setDefault(int infoid) {
		openDB();
		ContentValues cv = new ContentValues();
		cv.put("isdefault", 0);
		// All flags are cleared first, then only the matching id is set to 1; an infoid with no
		// row leaves no default at all.
		sqLiteDatabase.update(TABLE_NAME, cv, null, null);
		cv.put("isdefault", 1);
		sqLiteDatabase.update(TABLE_NAME, cv, "infoid=?", new String[] { infoid + "" });
		closeDB();
	}

	public EnrollInfoEntity getDefaultInfo() {
		ArrayList<EnrollInfoEntity> list = query("isdefault=?", new String[] { "1" });
		return list.size() > 0 ? list.get(0) : null;
	}

	public EnrollInfoEntity getInfo(int infoid) {
		ArrayList<EnrollInfoEntity> list = query("infoid=?", new String[] { infoid + "" });
		return list.size() > 0 ? list.get(0) : null;
	}

	public ArrayList<EnrollInfoEntity> getInfoList() {
		return query(null, null);
	}

	private ContentValues values(EnrollInfoEntity info) {
		ContentValues values = new ContentValues();
		values.put("infoid", info.getInfoid());
		values.put("json", new Gson().toJson(info));
		values.put("isdefault", 0);
		return values;
	}

	private ArrayList<EnrollInfoEntity> query(String where, String[] args) {
		ArrayList<EnrollInfoEntity> list = new ArrayList<EnrollInfoEntity>();
		openDB();
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[] { "json" }, where, args, null, null, "infoid");
		Gson gson = new Gson();
		while (cursor.moveToNext()) {
			list.add(gson.fromJson(cursor.getString(0), EnrollInfoEntity.class));
		}
		cursor.close();
		closeDB();
		return list;
	}
}
