/*
 * Keeps each user's money, coins and points in accounts that account opens on first use, with
 * histories that row writes newest first. coinCharge or moneyCharge records a charge, and alipay
 * or wxpay answers with its order id. Nothing is credited until chargePaid is called with that id,
 * and it credits each charge once. Points are kept equal to the user's score in Users, and
 * grabbing a red packet adds points. Pay passwords go through Users.hashed, so the app may send
 * plain or MD5 text.
 */
package com.pelvenor.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement backend: each user's money (yuan), coins and points, with their histories; the pay
 * password; charges (coin packages and wallet top-ups) paid through the pay services; withdrawals;
 * the red packets put on services and events and their grabbing.
 * Points are the coins a user holds and spends (the user's "score"); "coins" counts the coins bought.
 */
public class Wallet {

	private final AppServer server;
	/** By uid: "money" (Double), "coins" (Integer), "points" (Integer). */
	public final Map<Integer, Map<String, Object>> accounts = new LinkedHashMap<Integer, Map<String, Object>>();
	/** History rows by uid, as the detail screens read them: createtime (s), remark, type (1 = in, 2 = out), count or money. */
	public final Map<Integer, List<Map<String, Object>>> moneyHistory = new LinkedHashMap<Integer, List<Map<String, Object>>>();
	public final Map<Integer, List<Map<String, Object>>> coinHistory = new LinkedHashMap<Integer, List<Map<String, Object>>>();
	public final Map<Integer, List<Map<String, Object>>> pointHistory = new LinkedHashMap<Integer, List<Map<String, Object>>>();
	/** MD5 of each user's pay password, by uid. */
	public final Map<Integer, String> payPasswords = new LinkedHashMap<Integer, String>();
	/** Charges by order id: uid, kind ("coins" or "money"), coins, price (yuan, String), paid (Boolean). */
	public final Map<String, Map<String, Object>> charges = new LinkedHashMap<String, Map<String, Object>>();
	/** Withdrawals asked for: uid, money, alipay, name. */
	public final List<Map<String, Object>> withdrawals = new ArrayList<Map<String, Object>>();
	/** Red packet pots by "service:pid" or "event:acid": owner, left (coins), leftCount, details (grab rows). */
	public final Map<String, Map<String, Object>> redPackets = new LinkedHashMap<String, Map<String, Object>>();
	private int nextOrder = 1;

	Wallet(AppServer server) {
		this.server = server;
		server.on("800801", p -> AppServer.ok("money", account(p.integer("a")).get("money")));
		server.on("800802", p -> withdraw(p.integer("a"), p.str("b"), p.str("c"), p.str("d")));
		server.on("800803", p -> AppServer.ok("details", rows(coinHistory, p.integer("a"))));
		server.on("30025", p -> AppServer.ok("details", rows(pointHistory, p.integer("a"))));
		server.on("60019", p -> AppServer.ok("details", rows(moneyHistory, p.integer("a"))));
		server.on("10020", p -> AppServer.ok("status", payPasswords.containsKey(p.integer("a")) ? 1 : 0));
		server.on("10021", p -> setPayPassword(p.integer("a"), p.str("b")));
		server.on("10022", p -> changePayPassword(p.integer("a"), p.str("b"), p.str("c")));
		server.on("10024", p -> resetPayPassword(p.str("a"), p.str("b")));
		server.on("800608", p -> alipay(coinCharge(p.integer("a"), p.str("b"))));
		server.on("800609", p -> alipay(moneyCharge(p.integer("a"), p.integer("b"))));
		server.on("800611", p -> wxpay(coinCharge(p.integer("a"), p.str("b"))));
		server.on("800612", p -> wxpay(moneyCharge(p.integer("b"), p.integer("a"))));
		server.on("800804", p -> records("service:" + p.integer("a")));
		server.on("800805", p -> records("event:" + p.integer("a")));
		server.on("800806", p -> grab(p.integer("a"), "service:" + p.integer("b")));
		server.on("800807", p -> grab(p.integer("a"), "event:" + p.integer("b")));
	}

	/** The user's account, opened on first use with no money or coins and the user's score as points. */
	public synchronized Map<String, Object> account(int uid) {
		Map<String, Object> a = accounts.get(uid);
		if (a == null) {
			a = new LinkedHashMap<String, Object>();
			Map<String, Object> u = server.users.get(uid);
			a.put("money", 0.0);
			a.put("coins", 0);
			a.put("points", u != null && u.get("score") != null ? ((Number) u.get("score")).intValue() : 0);
			accounts.put(uid, a);
		}
		return a;
	}

	/** Adds (or with a negative delta takes) points, keeps the user's score equal and writes the history. */
	public synchronized void addPoints(int uid, int delta, String remark) {
		int points = (Integer) account(uid).get("points") + delta;
		account(uid).put("points", points);
		if (server.users.get(uid) != null) {
			server.users.get(uid).put("score", points);
		}
		row(pointHistory, uid, remark, delta, "count", Math.abs(delta));
	}

	/** Adds (or takes) money and writes the history. */
	public synchronized void addMoney(int uid, double delta, String remark) {
		account(uid).put("money", (Double) account(uid).get("money") + delta);
		row(moneyHistory, uid, remark, delta, "money", Math.abs(delta));
	}

	/**
	 * Puts a red packet of total coins in count packets on a service ("service") or an event
	 * ("event"), as publishing does. The owner's points are not touched here: publishing takes its cost.
	 */
	public synchronized void putRedPacket(String from, int id, int ownerUid, int total, int count) {
		Map<String, Object> pot = new LinkedHashMap<String, Object>();
		pot.put("owner", ownerUid);
		pot.put("left", total);
		pot.put("leftCount", count);
		pot.put("details", new ArrayList<Map<String, Object>>());
		redPackets.put(("service".equals(from) ? "service:" : "event:") + id, pot);
	}

	/** What a pay service's notice does: marks the charge paid and credits it, once. */
	public synchronized void chargePaid(String orderId) {
		Map<String, Object> c = charges.get(orderId);
		if (c == null || (Boolean) c.get("paid")) {
			return;
		}
		c.put("paid", true);
		int uid = (Integer) c.get("uid");
		if ("coins".equals(c.get("kind"))) {
			int coins = (Integer) c.get("coins");
			account(uid).put("coins", (Integer) account(uid).get("coins") + coins);
			row(coinHistory, uid, "充值" + c.get("price") + "元", coins, "count", coins);
			addPoints(uid, coins, "充值趴币");
		} else if ("money".equals(c.get("kind"))) {
			addMoney(uid, Double.parseDouble((String) c.get("price")), "钱包充值");
		}
	}

	/** The order id of the user's last charge, null if none. */
	public synchronized String lastCharge(int uid) {
		String last = null;
		for (Map.Entry<String, Map<String, Object>> e : charges.entrySet()) {
			if (e.getValue().get("uid").equals(uid)) {
				last = e.getKey();
			}
		}
		return last;
	}

	private void row(Map<Integer, List<Map<String, Object>>> history, int uid, String remark, double delta, String key, Object value) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("createtime", System.currentTimeMillis() / 1000);
		r.put("remark", remark);
		r.put("type", delta >= 0 ? 1 : 2);
		r.put(key, value);
		rows(history, uid).add(0, r);
	}

	private synchronized List<Map<String, Object>> rows(Map<Integer, List<Map<String, Object>>> history, int uid) {
		List<Map<String, Object>> l = history.get(uid);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			history.put(uid, l);
		}
		return l;
	}

	private synchronized Object withdraw(int uid, String count, String alipay, String name) {
		double money;
		try {
			money = Double.parseDouble(count.trim());
		} catch (Exception e) {
			return AppServer.fail(101, "提现金额不正确");
		}
		if (money <= 0) {
			return AppServer.fail(101, "提现金额不正确");
		}
		if (money > (Double) account(uid).get("money")) {
			return AppServer.fail(102, "余额不足");
		}
		addMoney(uid, -money, "提现到支付宝 " + alipay);
		Map<String, Object> w = new LinkedHashMap<String, Object>();
		w.put("uid", uid);
		w.put("money", money);
		w.put("alipay", alipay);
		w.put("name", name);
		withdrawals.add(w);
		return AppServer.ok();
	}

	private synchronized Object setPayPassword(int uid, String md5) {
		if (server.users.get(uid) == null) {
			return AppServer.fail(101, "用户不存在");
		}
		if (payPasswords.containsKey(uid)) {
			return AppServer.fail(102, "已设置支付密码");
		}
		payPasswords.put(uid, Users.hashed(md5));
		return AppServer.ok();
	}

	private synchronized Object changePayPassword(int uid, String oldMd5, String newMd5) {
		if (!payPasswords.containsKey(uid)) {
			return AppServer.fail(101, "尚未设置支付密码");
		}
		if (oldMd5 == null || !Users.hashed(oldMd5).equals(payPasswords.get(uid))) {
			return AppServer.fail(102, "原密码错误");
		}
		payPasswords.put(uid, Users.hashed(newMd5));
		return AppServer.ok();
	}

	private synchronized Object resetPayPassword(String mobile, String md5) {
		Map<String, Object> u = mobile == null ? null : server.users.byPhone(mobile);
		if (u == null) {
			return AppServer.fail(101, "该手机号尚未注册");
		}
		payPasswords.put((Integer) u.get("uid"), Users.hashed(md5));
		return AppServer.ok();
	}

	/** A coin package charge; its price comes from the seed's packages (coins to yuan). */
	private synchronized Map<String, Object> coinCharge(int uid, String coins) {
		JsonObject packages = server.seed.getAsJsonObject("wallet").getAsJsonObject("coinPackages");
		if (server.users.get(uid) == null || coins == null || !packages.has(coins)) {
			return null;
		}
		Map<String, Object> c = charge(uid, "coins", packages.get(coins).getAsString());
		c.put("coins", Integer.parseInt(coins));
		return c;
	}

	/** A wallet top-up of fen (cents). */
	private synchronized Map<String, Object> moneyCharge(int uid, int fen) {
		if (server.users.get(uid) == null || fen <= 0) {
			return null;
		}
		return charge(uid, "money", String.format("%.2f", fen / 100.0));
	}

	/** A new unpaid charge of price yuan (an optional "note" names it to the pay service); other kinds than "coins" and "money" are only marked paid by chargePaid. */
	public synchronized Map<String, Object> charge(int uid, String kind, String price) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("uid", uid);
		c.put("kind", kind);
		c.put("price", price);
		c.put("paid", false);
		String id = "PP" + System.currentTimeMillis() + (nextOrder++);
		c.put("orderId", id);
		charges.put(id, c);
		return c;
	}

	/** The answers of the pay sign requests for a charge (null: refused). */
	Object alipay(Map<String, Object> c) {
		if (c == null) {
			return AppServer.fail(101, "充值金额不正确");
		}
		String note = c.containsKey("note") ? (String) c.get("note") : "coins".equals(c.get("kind")) ? "购买" + c.get("coins") + "趴币" : "钱包充值";
		return AppServer.ok("note", note, "price", c.get("price"),
				"order_id", c.get("orderId"), "sign", "unsigned", "url", "http://api.app.example/pinpaV3/alipay_notify.jsp");
	}

	Map<String, Object> wxpay(Map<String, Object> c) {
		if (c == null) {
			return AppServer.fail(101, "充值金额不正确");
		}
		return AppServer.ok("appid", "wx-app", "mch_id", "wx-merchant", "prepay_id", c.get("orderId"), "nonce_str",
				Long.toHexString(System.nanoTime()), "createtime", String.valueOf(System.currentTimeMillis() / 1000));
	}

	private synchronized Object records(String key) {
		Map<String, Object> pot = redPackets.get(key);
		return AppServer.ok("details", pot == null ? new ArrayList<Object>() : pot.get("details"));
	}

	/** Grabs one packet: an even share of what is left (the last packet takes the rest). */
	@SuppressWarnings("unchecked")
	private synchronized Object grab(int uid, String key) {
		Map<String, Object> pot = redPackets.get(key);
		Map<String, Object> u = server.users.get(uid);
		if (u == null) {
			return AppServer.fail(103, "用户不存在");
		}
		if (pot == null || (Integer) pot.get("leftCount") <= 0) {
			return AppServer.fail(101, "红包已被抢完");
		}
		List<Map<String, Object>> details = (List<Map<String, Object>>) pot.get("details");
		for (Map<String, Object> d : details) {
			if (d.get("uid").equals(uid)) {
				return AppServer.fail(102, "已经抢过这个红包");
			}
		}
		int left = (Integer) pot.get("left");
		int leftCount = (Integer) pot.get("leftCount");
		// Integer division shares the pot: 10 coins in 3 packets give 3, then 7 / 2 = 3, and the
		// last packet takes the remaining 4, so the pot ends at 0.
		int score = left / leftCount;
		pot.put("left", left - score);
		pot.put("leftCount", leftCount - 1);
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("uid", uid);
		d.put("count", score);
		d.put("grabtime", String.valueOf(System.currentTimeMillis() / 1000));
		d.put("username", u.get("username"));
		details.add(d);
		addPoints(uid, score, "抢红包");
		return AppServer.ok("message", "success", "score", score);
	}
}
