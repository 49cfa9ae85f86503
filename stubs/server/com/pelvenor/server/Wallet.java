package com.pelvenor.server;

import java.util.LinkedHashMap;
import java.util.Map;

/** Replacement backend: each user's money (yuan), coins and points, with their histories. */
public class Wallet {

	private final AppServer server;
	/** By uid: "money" (Double), "coins" (Integer), "points" (Integer). */
	public final Map<Integer, Map<String, Object>> accounts = new LinkedHashMap<Integer, Map<String, Object>>();

	Wallet(AppServer server) {
		this.server = server;
	}

	/** The user's account, opened empty on first use. */
	public synchronized Map<String, Object> account(int uid) {
		Map<String, Object> a = accounts.get(uid);
		if (a == null) {
			a = new LinkedHashMap<String, Object>();
			a.put("money", 0.0);
			a.put("coins", 0);
			a.put("points", 0);
			accounts.put(uid, a);
		}
		return a;
	}
}
