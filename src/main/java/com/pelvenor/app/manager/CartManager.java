/*
 * Keeps the shopping cart in local storage by sending every change through CartDao, which holds
 * one quantity per pid. addCart, delCart and setCart first read the current count with queryCount
 * and then write a new one, so each change is a read followed by a write. Removing the last unit
 * deletes the row. The methods that change the cart catch any exception, print it and return
 * false. The query getters pass straight through to CartDao without catching anything.
 */
package com.pelvenor.app.manager;

import com.pelvenor.app.db.dao.CartDao;
import com.pelvenor.app.entity.CartEntity;
import com.pelvenor.app.entity.ServiceEntity;

import java.util.ArrayList;

public class CartManager {

	private static CartManager instance = null;
	private CartManager () {
	}
	
    /**
     * Double-checked locking means the outer null test skips the lock once the instance exists,
     * and the inner test stops two threads from both creating one.
     */
    public static CartManager getInstance () {
        if (instance == null) {
        	synchronized(CartManager.class) {
        		if (instance == null) {
        			instance = new CartManager();
        		}
        	}
        }
        return instance;
    }
	
	public boolean addCart(ServiceEntity se) {
		try {
			//如果没有数据则添加，有数据则更新数量
			int count = CartDao.getInstance().queryCount(se.getPid());
			// For example, a pid that is not yet stored is inserted from the entity, and a pid
			// already at 2 is written back as 3.
			if (count == 0) {
				//添加
				CartDao.getInstance().insertCart(se);
			} else {
				//更新
				CartDao.getInstance().updateCart(se.getPid(), count+1);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * This overload never inserts, because it has no ServiceEntity to insert from. It relies on a
	 * row already existing for pid and just writes count+1.
	 */
	public boolean addCart(int pid) {
		try {
			int count = CartDao.getInstance().queryCount(pid);
			//更新
			CartDao.getInstance().updateCart(pid, count+1);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * num is written exactly as given, with no range check. A num of 0 is stored as a count and
	 * does not delete the row.
	 */
	public boolean setCart(int pid, int num) {
		try {
			CartDao.getInstance().updateCart(pid, num);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Steps the count down by one: 3 becomes 2, and 1 deletes the row. A count of 0 writes nothing
	 * and returns false.
	 */
	public boolean delCart(int pid) {
		try {
			int count = CartDao.getInstance().queryCount(pid);
			if (count > 0) {
				if (count > 1) {
					CartDao.getInstance().updateCart(pid, count-1);
				} else if (count == 1){
					CartDao.getInstance().deleteCart(pid);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean clearCart() {
		try {
			CartDao.getInstance().clearCart();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public int getServiceCount(int pid) {
		return CartDao.getInstance().queryCount(pid);
	}
	
	public int getCartCount() {
		return CartDao.getInstance().queryTotalCount();
	}
	
	public int getWholeCount() {
		return CartDao.getInstance().queryBoxCount();
	}
	
	public String getTotalPrice() {
		return CartDao.getInstance().queryTotalPrice();
	}
	
	public ArrayList<CartEntity> getCartList() {
		return CartDao.getInstance().queryCart();
	}
}
