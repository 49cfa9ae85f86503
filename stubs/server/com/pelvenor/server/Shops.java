/*
 * Answers the Me tab's requests for duty state, store staff and glory ranking. Staff changes pass
 * through storeOf, which gives 0 unless the user's storeStatus is 1, and they lock server.services
 * because the staff lists live in Services.staff. A rank is one more than the number of users with
 * a strictly greater weight, so equal weights share a rank: weights 5, 5 and 3 give ranks 1, 1 and
 * 3.
 */
package com.pelvenor.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement backend: the Me tab and the shop's staff. The on/off-duty state is the user's "workStatus"
 * (so 800301 answers it too); the staff are server.services.staff (by store id, as 40009 answers them);
 * the balance is server.wallet's; the glory weights (five per user) are kept here.
 */
public class Shops {

	private final AppServer server;
	/** Each user's five glory weights, by uid; a user without an entry has zeros. */
	public final Map<Integer, int[]> glory = new LinkedHashMap<Integer, int[]>();

	Shops(AppServer server) {
		this.server = server;
		server.on("10012", p -> workStatus(p.integer("a")));
		server.on("10013", p -> setWorkStatus(p.integer("a"), p.str("b")));
		server.on("40010", p -> deleteStaff(p.integer("a"), p.integer("b")));
		server.on("400101", p -> editStaff(p.integer("a"), p.integer("b"), p.str("c") == null ? "" : AppServer.decode(p.str("c"))));
		server.on("800902", p -> addStaff(p.integer("a"), p.str("b"), p.str("c")));
		server.on("800901", p -> ranking(p.integer("a"), p.integer("b")));
	}

	private Object workStatus(int uid) {
		Map<String, Object> u = server.users.get(uid);
		return u == null ? AppServer.fail(0, "用户不存在") : AppServer.ok("workStatus", u.get("workStatus"));
	}

	private synchronized Object setWorkStatus(int uid, String status) {
		Map<String, Object> u = server.users.get(uid);
		if (u == null) {
			return AppServer.fail(0, "用户不存在");
		}
		if (!"0".equals(status) && !"1".equals(status)) {
			return AppServer.fail(0, "工作状态错误");
		}
		u.put("workStatus", Integer.parseInt(status));
		return AppServer.ok();
	}

	/** The owner's store id, or 0 when the user has no verified store. */
	private int storeOf(int uid) {
		Map<String, Object> u = server.users.get(uid);
		return u == null || ((Number) u.get("storeStatus")).intValue() != 1 ? 0 : ((Number) u.get("storeId")).intValue();
	}

	private Map<String, Object> staffMember(int storeId, int staffId) {
		for (Map<String, Object> w : server.services.staff.getOrDefault(storeId, new ArrayList<Map<String, Object>>())) {
			if (((Number) w.get("staffId")).intValue() == staffId) {
				return w;
			}
		}
		return null;
	}

	private Object deleteStaff(int uid, int staffId) {
		int store = storeOf(uid);
		if (store == 0) {
			return AppServer.fail(0, "尚未店铺认证");
		}
		synchronized (server.services) {
			Iterator<Map<String, Object>> it = server.services.staff.getOrDefault(store, new ArrayList<Map<String, Object>>()).iterator();
			while (it.hasNext()) {
				if (((Number) it.next().get("staffId")).intValue() == staffId) {
					it.remove();
					return AppServer.ok();
				}
			}
		}
		return AppServer.fail(0, "员工不存在");
	}

	/** Sets a member's job; a registered user who is not yet a member joins with that job. */
	private Object editStaff(int uid, int staffId, String job) {
		int store = storeOf(uid);
		if (store == 0) {
			return AppServer.fail(0, "尚未店铺认证");
		}
		synchronized (server.services) {
			Map<String, Object> w = staffMember(store, staffId);
			if (w != null) {
				w.put("job", job.trim());
				return AppServer.ok();
			}
		}
		if (server.users.get(staffId) == null) {
			return AppServer.fail(0, "员工不存在");
		}
		server.services.addStaff(store, staffId, job.trim());
		return AppServer.ok();
	}

	private Object addStaff(int uid, String phone, String job) {
		int store = storeOf(uid);
		if (store == 0) {
			return AppServer.fail(0, "尚未店铺认证");
		}
		Map<String, Object> u = phone == null ? null : server.users.byPhone(phone.trim());
		if (u == null) {
			return AppServer.fail(0, "该手机号尚未注册");
		}
		synchronized (server.services) {
			if (staffMember(store, (Integer) u.get("uid")) != null) {
				return AppServer.fail(0, "已是店铺员工");
			}
		}
		server.services.addStaff(store, (Integer) u.get("uid"), job == null ? "" : job.trim());
		return AppServer.ok();
	}

	/** Weight 0 is the sum of the five, 1 to 5 are the five. */
	private int weight(int uid, int index) {
		int[] w = glory.getOrDefault(uid, new int[5]);
		return index == 0 ? w[0] + w[1] + w[2] + w[3] + w[4] : w[index - 1];
	}

	/** 1 + the number of users with a greater weight of that index. */
	private int rank(int uid, int index) {
		int r = 1;
		for (int other : server.users.byUid.keySet()) {
			if (weight(other, index) > weight(uid, index)) {
				r++;
			}
		}
		return r;
	}

	/** The user's weights and ranks, and the ten first users by the weight of the index. */
	private synchronized Object ranking(int uid, int index) {
		if (server.users.get(uid) == null) {
			return AppServer.fail(0, "用户不存在");
		}
		final int by = index < 0 || index > 5 ? 0 : index;
		Map<String, Object> me = new LinkedHashMap<String, Object>();
		me.put("weight", weight(uid, 0));
		for (int i = 1; i <= 5; i++) {
			me.put("weight" + i, weight(uid, i));
		}
		List<Integer> uids = new ArrayList<Integer>(server.users.byUid.keySet());
		uids.sort(Comparator.comparingInt((Integer u) -> -weight(u, by)).thenComparingInt(u -> u));
		List<Map<String, Object>> sort = new ArrayList<Map<String, Object>>();
		for (int u : uids.subList(0, Math.min(10, uids.size()))) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("uid", u);
			row.put("username", server.users.get(u).get("username"));
			row.put("weight", weight(u, by));
			sort.add(row);
		}
		List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
		info.add(me);
		Map<String, Object> r = AppServer.ok("personInfo", info, "weightSort", rank(uid, 0));
		for (int i = 1; i <= 5; i++) {
			r.put("weight" + i + "Sort", rank(uid, i));
		}
		r.put("userCount", server.users.byUid.size());
		r.put("personSort", sort);
		return r;
	}
}
