/*
 * Keeps the shopping cart in the SQLite table cart, one row per entry holding product id, count,
 * name, price, partnum and store values. Every public method opens the inherited sqLiteDatabase
 * with openDB, does one insert, delete, update or query, and calls closeDB before returning, so no
 * connection stays open between calls. Reads turn rows into CartEntity objects through
 * cursorToEntity, and the totals are summed in Java over all rows rather than in SQL.
 */
package com.pelvenor.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvenor.app.db.PPDBService;
import com.pelvenor.app.entity.CartEntity;
import com.pelvenor.app.entity.ServiceEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 购物车相关操作
 */
public class CartDao extends PPDBService {
    /**
     * Single shared instance, null until the first getInstance call.
     */
    private static CartDao instance;
    /**
     * Creates the instance on first use; the second null check inside the class lock stops two
     * threads that both passed the first check from each building one.
     */
    public static CartDao getInstance() {
        if (instance == null) {
            synchronized (CartDao.class) {
                if (instance == null) {
                    instance = new CartDao();
                }
            }
        }
        return instance;
    }

    /**
     * Column names are read back by name in cursorToEntity, so each must match the table schema
     * exactly.
     */
    private static final String TABLE_NAME = "cart";
    private static final String COLUMN_PID = "pid";
    private static final String COLUMN_COUNT = "count";
    private static final String COLUMN_PNAME = "pname";
    private static final String COLUMN_PRICE = "price";
    private static final String COLUMN_PARTNUM = "partnum";
    private static final String COLUMN_STORE = "store";

    /**
     * Writes all entries inside one transaction, so they are committed together at endTransaction;
     * replace drops any existing row that clashes on a unique column before inserting, so under
     * such a constraint entries overwrite rather than duplicate.
     */
    public void insertCartList(ArrayList<CartEntity> cartList) {
        openDB();
        sqLiteDatabase.beginTransaction();
        for (CartEntity entity : cartList) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_PID, entity.getPid());
            values.put(COLUMN_COUNT, entity.getAmount());
            values.put(COLUMN_PNAME, entity.getName());
            values.put(COLUMN_PRICE, entity.getPrice());
            values.put(COLUMN_PARTNUM, entity.getPartNum());
            values.put(COLUMN_STORE, entity.getStoreCount());
            sqLiteDatabase.replace(TABLE_NAME, null, values);
        }
        // Marking success before endTransaction is what commits; without it endTransaction rolls
        // every row back.
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        closeDB();
    }

	/**
	 * Adds one service with its count fixed at 1; if an existing row clashes with it on a unique
	 * column, replace removes that row, so its count falls back to 1 instead of growing.
	 */
	public void insertCart(ServiceEntity se) {
		openDB();
       
        ContentValues values = new ContentValues();
        values.put(COLUMN_PID, se.getPid());
        values.put(COLUMN_COUNT, 1);
        values.put(COLUMN_PNAME, se.getPname());
        values.put(COLUMN_PRICE, se.getPrice());
        values.put(COLUMN_PARTNUM, se.getPartNum());
        values.put(COLUMN_STORE, se.getStoreCount());
        sqLiteDatabase.replace(TABLE_NAME, null, values);
        closeDB(); 
		
	}

	/**
	 * A null where clause deletes every row.
	 */
	public void clearCart() {
		openDB();
		sqLiteDatabase.delete(TABLE_NAME, null, null);
		closeDB();
	}

    /**
     * Removes all rows whose pid equals the argument, bound as a string; a pid that is not present
     * deletes nothing.
     */
    public void deleteCart(int pid) {
        openDB();
        sqLiteDatabase.delete(TABLE_NAME,
                CartDao.COLUMN_PID + "=?", new String[] {pid + ""});
        closeDB();
    }

    /**
     * Sets only the count column; when no row has this pid nothing changes and no row is created.
     */
    public void updateCart(int pid, int count) {
        openDB();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_COUNT, count);
        sqLiteDatabase.update(TABLE_NAME, cv, COLUMN_PID + "=?",
                new String[] {pid +""});
        closeDB();
    }

    /**
     * Returns the first matching row as a CartEntity, or null when the pid is not in the table.
     */
    public CartEntity queryCart(int pid) {
    	CartEntity entity = null;
    	openDB();
    	Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, COLUMN_PID
    			+ "=?", new String[] {
    			pid + ""
    	}, null, null, null);
    	if (cursor.getCount() > 0 && cursor.moveToFirst()) {
    		entity = cursorToEntity(cursor);
    		cursor.close();
            closeDB();
    	} else {
    		cursor.close();
            closeDB();
    	}
        return entity;
    }

	/**
	 * Returns every row in the order the query yields them; an empty table gives an empty list,
	 * never null.
	 */
	public ArrayList<CartEntity> queryCart() {
		ArrayList<CartEntity> list = new ArrayList<CartEntity>();
		openDB();
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, null, null, null, null,
				null);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			CartEntity cartEntity = cursorToEntity(cursor);
			list.add(cartEntity);
			while (cursor.moveToNext()) {
				cartEntity = cursorToEntity(cursor);
				list.add(cartEntity);
			}
			cursor.close();
			closeDB();
		} else {
			cursor.close();
			closeDB();
			list = new ArrayList<CartEntity>();
		}
		return list;
	}

	/**
	 * Returns the count stored for pid, or 0 when there is no such row.
	 */
	public int queryCount(int pid) {
		int count = 0;
		openDB();
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, COLUMN_PID
				+ "=?", new String[] {
				pid + ""
		}, null, null, null);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			CartEntity entity = cursorToEntity(cursor);
			cursor.close();
			closeDB();
			count = entity.getAmount();
		} else {
			cursor.close();
			closeDB();
		}
		return count;
	}

	/**
	 * Sums the count column over all rows, e.g. rows with counts 2 and 3 give 5; an empty table
	 * gives 0.
	 */
	public int queryTotalCount() {
		int total = 0;
		openDB();
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, null,
				null, null, null,
				null);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			CartEntity cartEntity = cursorToEntity(cursor);
			total += cartEntity.getAmount();
			while (cursor.moveToNext()) {
				cartEntity = cursorToEntity(cursor);
				total += cartEntity.getAmount();
			}
			cursor.close();
			closeDB();
		} else {
			cursor.close();
			closeDB();
		}
		return total;
	}

	/**
	 * Sums price times count over the rows and formats the result with two decimals: rows 12.5 x 2
	 * and 3.333 x 1 give 28.333, returned as "28.33". An empty table skips the format and returns
	 * "0.0" from the plain double.
	 */
	public String queryTotalPrice() {
		double total = 0.0;
		DecimalFormat df = new DecimalFormat("#0.00");
		openDB();
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, null, null, null,
				null, null);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			total += cursorToEntity(cursor).getPrice() * cursorToEntity(cursor).getAmount();
			while (cursor.moveToNext()) {
				total += cursorToEntity(cursor).getPrice() * cursorToEntity(cursor).getAmount();
			}
			cursor.close();
			closeDB();
			return df.format(total);
		} else {
			cursor.close();
			closeDB();
			return total + "";
		}
	}

    /**
     * Counts rows whose partnum is 5, not the sum of their count column.
     */
    public int queryPartCount() {
            openDB();
            Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, COLUMN_PARTNUM
                            + "=?", new String[] {
                            5 + ""
            }, null, null, null);
            int total = cursor.getCount();
            cursor.close();
            closeDB();
            return total;
    }

    /**
     * Counts rows whose partnum is 4, not the sum of their count column.
     */
    public int queryBoxCount() {
            openDB();
            Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, COLUMN_PARTNUM
                            + "=?", new String[] {
                            4 + ""
            }, null, null, null);
            int total = cursor.getCount();
            cursor.close();
            closeDB();
            return total;
    }

	/**
	 * Reads the row the cursor is on, so the caller must have moved it onto a row first; columns
	 * are found by name, so their order in the table does not matter.
	 */
	private CartEntity cursorToEntity(Cursor cursor) {
		CartEntity entity = new CartEntity();
		entity.setPid(cursor.getInt(cursor.getColumnIndex(COLUMN_PID)));
		entity.setAmount(cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT)));
		entity.setName(cursor.getString(cursor.getColumnIndex(COLUMN_PNAME)));
		entity.setPrice(cursor.getDouble(cursor.getColumnIndex(COLUMN_PRICE)));
		entity.setPartNum(cursor.getInt(cursor.getColumnIndex(COLUMN_PARTNUM)));
		entity.setStoreCount(cursor.getInt(cursor.getColumnIndex(COLUMN_STORE)));
		return entity;
	}
}
