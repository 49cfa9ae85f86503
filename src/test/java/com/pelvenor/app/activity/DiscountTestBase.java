/*
 * Builds the sellers' services, the logged-in buyer and the saved contacts that the discount,
 * login and order tests share. `service` registers a service map in the fake server and returns
 * the stored map, which carries the pid the server assigned. `buyer` logs a fresh user in and
 * resets the static fields of the confirm screens, so choices from an earlier test cannot leak
 * into the next. `newContact` fills and saves the contact form through the real screen.
 */
package com.pelvenor.app.activity;

import com.pelvenor.app.R;
import com.pelvenor.app.manager.CartManager;
import com.pelvenor.app.util.DateUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** Sellers' services, the cart and the confirm screens as the discount and order screens use them. */
public abstract class DiscountTestBase extends OrderTestBase {

	/**
	 * Today's date, formatted the way the app formats sale dates, so that a sale made with it
	 * counts as running now.
	 */
	protected static final String TODAY = DateUtil.getDateToString(new Date());
	protected static final String IMG = "http://api.app.example/pinpaV3/api.pinpa?protocol=800615&a=3A8FD9";

	/**
	 * A service of the seller on sale: unlimited stock, trade way 1 at the seller's one address, open
	 * every day, one image; partNum 1 (skills) unless set.
	 */
	protected static Map<String, Object> service(Map<String, Object> seller, String pname, double price) {
		// A `LinkedHashMap` keeps the keys in insertion order when the map is serialised.
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("uid", seller.get("uid"));
		s.put("username", seller.get("username"));
		s.put("pname", pname);
		s.put("sname", "好帮手");
		s.put("description", pname + "，新鲜实惠");
		s.put("price", price);
		s.put("priceUnit", "份");
		s.put("singlePrice", price);
		// Twice the price, so the market price on screen is always double the shown price.
		s.put("oldPrice", price * 2);
		s.put("status", 1);
		// A stock of −1 means unlimited.
		s.put("storeCount", -1);
		s.put("partNum", 1);
		s.put("tradeWay", 1);
		s.put("homeService", 0);
		s.put("imgs", new ArrayList<String>(Arrays.asList(IMG)));
		s.put("address2", "杭州市");
		s.put("address3", "西湖区");
		s.put("addressDetail", "文三路1号");
		s.put("latitude", "30.27");
		s.put("longitude", "120.15");
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("id", 1);
		a.put("address1", "浙江省");
		a.put("address2", "杭州市");
		a.put("address3", "西湖区");
		a.put("addressDetail", "文三路1号");
		s.put("addressList", new ArrayList<Object>(Arrays.asList(a)));
		s.put("serverTime", new ArrayList<Object>());
		s.put("buyCount", 0);
		s.put("createTime", System.currentTimeMillis());
		// The server adds the pid and returns the stored map, so later edits to it change what the
		// server answers.
		return server.services.add(s);
	}

	protected static int pid(Map<String, Object> s) {
		// Unboxing fails if the map was never stored through the server and so has no pid.
		return (Integer) s.get("pid");
	}

	/** Logs a new user in with nothing in the cart and no contact chosen yet. */
	protected static Map<String, Object> buyer(String name) {
		Map<String, Object> u = user(name);
		login(u);
		// The cart is a singleton that outlives a test, so it is emptied here.
		CartManager.getInstance().clearCart();
		// These confirm-screen fields are static and would otherwise carry a previous buyer's
		// contact, coupon, date and address into this test.
		ConfirmServiceOrder.infoId = ConfirmCartOrder.infoId = ConfirmCartOrder.couponId = 0;
		ConfirmServiceOrder.infoName = ConfirmCartOrder.infoName = ConfirmServiceOrder.pDate = ConfirmServiceOrder.pTime = "";
		ConfirmServiceOrder.addrId = -1;
		ConfirmServiceOrder.addrStr = "";
		return u;
	}

	/** A new contact typed in as the cart's confirm screen opens the form; it becomes the default. */
	protected static void newContact(String name, String phone, String addr) throws Exception {
		// Opened as from the cart's confirm screen; the form is saved and the test waits for it to
		// finish, so the contact exists on return.
		EnrollUserinfo e = open(EnrollUserinfo.class, EnrollUserinfo.getIntent2Me(RuntimeEnvironment.getApplication(), 0, -1, ""));
		type(e, R.id.et_enroll_name, name);
		type(e, R.id.et_enroll_phone, phone);
		type(e, R.id.et_enroll_addr, addr);
		e.findViewById(R.id.btn_enroll_save).performClick();
		waitFor(e::isFinishing);
	}
}
