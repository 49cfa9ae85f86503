/*
 * Keeps the users in memory with uids from 1000 up, each with the MD5 of a login password, and
 * answers the login, avatar and box-minimum requests. Because hashed accepts either a plain
 * password or its 32-hex-digit MD5, both forms are stored the same way.
 */
package com.pelvenor.server;

import com.pelvenor.app.Constant;
import com.pelvenor.app.util.MD5Util;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

/** Replacement backend: the users (kept in memory), the password login, avatars and the box minimum. */
public class Users {

	private final AppServer server;
	/** Users by uid; each is the JSON object the app reads as a UserEntity. */
	public final Map<Integer, Map<String, Object>> byUid = new LinkedHashMap<Integer, Map<String, Object>>();
	/** MD5 of each user's login password, by uid. */
	public final Map<Integer, String> passwords = new LinkedHashMap<Integer, String>();
	private int nextUid = 1000;

	Users(final AppServer server) {
		this.server = server;
		server.on("800101", p -> login(p.str("a"), p.str("b")));
		server.on("10008", p -> avatar());
		server.on("90003", p -> AppServer.ok("num", boxMinimum()));
	}

	/** Creates a user with a phone, a plain password and a nickname; returns the user's JSON object. */
	public Map<String, Object> add(String phone, String password, String username) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		int uid = nextUid++;
		u.put("uid", uid);
		u.put("mobile", phone);
		u.put("username", username);
		u.put("imgsrc", Constant.URL_GET_USERIMAGE + uid);
		u.put("score", 0);
		u.put("personStatus", 0);
		u.put("storeStatus", 0);
		u.put("storeId", 0);
		u.put("workStatus", 0);
		u.put("evalWeight", 0);
		u.put("storeEvalWeight", 0);
		u.put("myStory", "");
		u.put("signature", "");
		u.put("storeStory", "");
		u.put("sname", "");
		u.put("job", "");
		u.put("isRegist", 0);
		byUid.put(uid, u);
		passwords.put(uid, hashed(password));
		return u;
	}

	public Map<String, Object> byPhone(String phone) {
		for (Map<String, Object> u : byUid.values()) {
			if (u.get("mobile").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public Map<String, Object> get(int uid) {
		return byUid.get(uid);
	}

	/** A 32 hex digit password is taken as already hashed by the app. */
	public static String hashed(String password) {
		return password.matches("[0-9a-fA-F]{32}") ? password.toLowerCase() : MD5Util.MD5(password);
	}

	public boolean checkPassword(int uid, String password) {
		return password != null && hashed(password).equals(passwords.get(uid));
	}

	/** The user's JSON object with result 1 in front, as the login answers. */
	public Map<String, Object> answer(Map<String, Object> u) {
		Map<String, Object> m = AppServer.ok();
		m.putAll(u);
		return m;
	}

	private Object login(String phone, String password) {
		Map<String, Object> u = phone == null ? null : byPhone(phone);
		if (u == null) {
			return AppServer.fail(101, "该手机号尚未注册");
		}
		if (!checkPassword((Integer) u.get("uid"), password)) {
			return AppServer.fail(102, "密码错误");
		}
		return answer(u);
	}

	/** The least pieces a cart without a box item must hold (seed "discountNum", 0 when missing). */
	public int boxMinimum() {
		return server.seed.has("discountNum") ? server.seed.get("discountNum").getAsInt() : 0;
	}

	/** Every user's avatar: a square of one colour. */
	private static Object avatar() throws Exception {
		return AppServer.png(64, 64, new Color(0x99, 0xBB, 0xDD));
	}
}
