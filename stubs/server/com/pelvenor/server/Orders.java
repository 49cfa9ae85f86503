package com.pelvenor.server;

import static com.pelvenor.server.AppServer.blank;
import static com.pelvenor.server.AppServer.num;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Replacement backend: the orders, their states and the after-sale actions (protocols 800701-800712).
 * An order is the JSON object the app reads as an OrderEntity: uid (buyer), username (buyer's name),
 * offerId (seller's uid), offerName, sname, job, note (what was bought), product_id, count, total_fee,
 * tradeWay (3: goods sent by post), status, create_time (seconds), and for the detail screen contact,
 * phone, address, date, time, words (buyer's message), code (consumption code, shown to the buyer only);
 * the actions add logistics, refundReason, defend (complaint), buyerEval and sellerEval.
 */
public class Orders {

	/*
	 * Order states as the app reads them (OrderListAdapter's texts and buttons, the list tabs).
	 * A new order is UNPAID; paying makes it PAID ("to serve"); the seller verifying the
	 * buyer's consumption code, or shipping (trade way 3), makes it SERVED ("to confirm"); the buyer
	 * confirming receipt makes it TO_EVALUATE and pays the seller. The seller evaluating first gives
	 * SELLER_EVALUATED (41: the buyer still owes one), the buyer first BUYER_EVALUATED (42); both
	 * give DONE. The buyer may cancel an UNPAID order (CANCELLED) and ask a refund of a PAID or
	 * SERVED one (REFUND_PENDING). CLOSED and REFUNDED are shown by the app, nothing here leads there.
	 * Deleting hides a finished order from one user's lists; a complaint keeps its reason in "defend".
	 * Tabs: buyer "0" all, "1,2,3" ongoing, "4,41" to evaluate; seller "0", "2", "3,4,42", "41,5".
	 */
	public static final int UNPAID = 1, PAID = 2, SERVED = 3, TO_EVALUATE = 4, DONE = 5, CANCELLED = 6, CLOSED = 7;
	public static final int SELLER_EVALUATED = 41, BUYER_EVALUATED = 42, REFUND_PENDING = 61, REFUNDED = 62;
	private static final int PAGE = 20;

	private final AppServer server;
	/** Orders by order_id; each is the JSON object the app reads as an OrderEntity. */
	public final Map<String, Map<String, Object>> byId = new LinkedHashMap<String, Map<String, Object>>();
	/** By order_id: the uids who deleted the order from their lists. */
	private final Map<String, Set<Integer>> deletedBy = new LinkedHashMap<String, Set<Integer>>();
	private final Random random = new Random();
	private int nextId = 100001;

	Orders(AppServer server) {
		this.server = server;
		server.on("800701", p -> list(p.integer("a"), p.integer("b"), p.str("c"), p.str("d")));
		server.on("800702", p -> detail(p.integer("a"), p.str("b")));
		server.on("800703", p -> cancel(p.integer("a"), p.str("b")));
		server.on("800704", p -> refund(p.integer("a"), p.str("b"), p.str("c")));
		server.on("800705", p -> delete(p.integer("a"), p.str("b")));
		server.on("800706", p -> receive(p.integer("a"), p.str("b")));
		server.on("800707", p -> defend(p.integer("a"), p.str("b"), p.str("c")));
		server.on("800708", p -> evaluate(p.integer("a"), p.str("b"), true, p));
		server.on("800709", p -> evaluate(p.integer("a"), p.str("b"), false, p));
		server.on("800710", p -> verify(p.integer("a"), byId.get(p.str("b")), p.str("c")));
		server.on("800711", p -> verify(p.integer("a"), byCode(p.str("b")), p.str("b")));
		server.on("800712", p -> deliver(p.integer("b"), p.str("a"), p.str("c")));
	}

	/**
	 * Keeps an order (the keys of an OrderEntity), giving it a new order_id, and unless given, the
	 * state UNPAID, create_time now and a consumption code; returns it.
	 */
	public synchronized Map<String, Object> add(Map<String, Object> item) {
		String id = String.valueOf(nextId++);
		item.put("order_id", id);
		item.putIfAbsent("status", UNPAID);
		item.putIfAbsent("create_time", System.currentTimeMillis() / 1000);
		if (!item.containsKey("code")) {
			String code;
			do {
				code = String.valueOf(10000000 + random.nextInt(90000000));
			} while (byCode(code) != null);
			item.put("code", code);
		}
		byId.put(id, item);
		return item;
	}

	private static long time(Map<String, Object> o) {
		return ((Number) o.get("create_time")).longValue();
	}

	private Map<String, Object> byCode(String code) {
		for (Map<String, Object> o : byId.values()) {
			if (o.get("code") != null && o.get("code").equals(code)) {
				return o;
			}
		}
		return null;
	}

	/** The order as one user may see it: the consumption code only for the buyer. */
	private static Map<String, Object> view(Map<String, Object> o, int uid) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(o);
		if (num(o, "uid") != uid) {
			m.remove("code");
		}
		return m;
	}

	/** orderType 1: the user's orders as buyer, 2: as seller; newest first, before the cursor. */
	private synchronized Object list(int uid, int orderType, String maxtime, String status) {
		long before = blank(maxtime) ? 0 : Long.parseLong(maxtime.trim());
		Set<String> states = new HashSet<String>(Arrays.asList((status == null ? "0" : status).split(",")));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : byId.values()) {
			if (num(o, orderType == 2 ? "offerId" : "uid") == uid
					&& (states.contains("0") || states.contains(String.valueOf(num(o, "status"))))
					&& (before == 0 || time(o) < before)
					&& !deletedBy.getOrDefault(o.get("order_id"), new HashSet<Integer>()).contains(uid)) {
				found.add(o);
			}
		}
		found.sort((x, y) -> time(x) != time(y) ? Long.compare(time(y), time(x))
				: ((String) y.get("order_id")).compareTo((String) x.get("order_id")));
		List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : found.subList(0, Math.min(PAGE, found.size()))) {
			products.add(view(o, uid));
		}
		return AppServer.ok("products", products);
	}

	/** The order, or a failure when it is missing or the user is neither its buyer nor its seller. */
	private Object check(int uid, Map<String, Object> o) {
		if (o == null) {
			return AppServer.fail(0, "订单不存在");
		}
		if (num(o, "uid") != uid && num(o, "offerId") != uid) {
			return AppServer.fail(101, "权限不足");
		}
		return null;
	}

	private synchronized Object detail(int uid, String oid) {
		Map<String, Object> o = byId.get(oid);
		Object bad = check(uid, o);
		if (bad != null) {
			return bad;
		}
		Map<String, Object> m = AppServer.ok();
		m.putAll(view(o, uid));
		return m;
	}

	/** Checks that uid is the order's buyer (or seller) and that its state is one of the given. */
	private Object check(int uid, Map<String, Object> o, boolean buyer, int... states) {
		Object bad = check(uid, o);
		if (bad != null) {
			return bad;
		}
		if (num(o, buyer ? "uid" : "offerId") != uid) {
			return AppServer.fail(101, "权限不足");
		}
		for (int s : states) {
			if (num(o, "status") == s) {
				return null;
			}
		}
		return AppServer.fail(102, "订单状态错误");
	}

	private synchronized Object cancel(int uid, String oid) {
		Map<String, Object> o = byId.get(oid);
		Object bad = check(uid, o, true, UNPAID);
		if (bad != null) {
			return bad;
		}
		o.put("status", CANCELLED);
		return AppServer.ok();
	}

	private synchronized Object refund(int uid, String oid, String reason) {
		Map<String, Object> o = byId.get(oid);
		Object bad = check(uid, o, true, PAID, SERVED);
		if (bad != null) {
			return bad;
		}
		if (blank(reason)) {
			return AppServer.fail(0, "未填写退款原因");
		}
		o.put("status", REFUND_PENDING);
		o.put("refundReason", reason);
		return AppServer.ok();
	}

	private synchronized Object delete(int uid, String oid) {
		Map<String, Object> o = byId.get(oid);
		Object bad = check(uid, o, o != null && num(o, "uid") == uid, DONE, CANCELLED, CLOSED, REFUNDED);
		if (bad != null) {
			return bad;
		}
		deletedBy.computeIfAbsent(oid, k -> new HashSet<Integer>()).add(uid);
		return AppServer.ok();
	}

	/** The buyer confirms receipt: the order waits for evaluations and its money goes to the seller. */
	private synchronized Object receive(int uid, String oid) {
		Map<String, Object> o = byId.get(oid);
		Object bad = check(uid, o, true, SERVED);
		if (bad != null) {
			return bad;
		}
		o.put("status", TO_EVALUATE);
		Map<String, Object> account = server.wallet.account(num(o, "offerId"));
		account.put("money", ((Number) account.get("money")).doubleValue() + ((Number) o.get("total_fee")).doubleValue());
		return AppServer.ok();
	}

	private synchronized Object defend(int uid, String oid, String reason) {
		Map<String, Object> o = byId.get(oid);
		Object bad = check(uid, o, true, PAID, SERVED, TO_EVALUATE, SELLER_EVALUATED, BUYER_EVALUATED, DONE,
				REFUND_PENDING);
		if (bad != null) {
			return bad;
		}
		if (blank(reason)) {
			return AppServer.fail(0, "未填写维权原因");
		}
		o.put("defend", reason);
		return AppServer.ok();
	}

	/** The buyer rates three (e, f, g), the seller two (e, f), 1 to 5 (0: not rated, not for e); c the words, d anonymous. */
	private synchronized Object evaluate(int uid, String oid, boolean buyer, AppServer.Params p) {
		Map<String, Object> o = byId.get(oid);
		Object bad = check(uid, o, buyer, TO_EVALUATE, buyer ? SELLER_EVALUATED : BUYER_EVALUATED);
		if (bad != null) {
			return bad;
		}
		if (blank(p.str("c"))) {
			return AppServer.fail(0, "未填写评价");
		}
		Map<String, Object> eval = new LinkedHashMap<String, Object>();
		eval.put("words", p.str("c"));
		eval.put("anonymous", p.integer("d"));
		for (String k : buyer ? new String[] { "e", "f", "g" } : new String[] { "e", "f" }) {
			if (p.integer(k) < (k.equals("e") ? 1 : 0) || p.integer(k) > 5) {
				return AppServer.fail(0, "未评分");
			}
			eval.put("rate" + (k.charAt(0) - 'd'), p.integer(k));
		}
		o.put(buyer ? "buyerEval" : "sellerEval", eval);
		o.put("status", num(o, "status") != TO_EVALUATE ? DONE : buyer ? BUYER_EVALUATED : SELLER_EVALUATED);
		return AppServer.ok();
	}

	/** The seller checks the buyer's consumption code: 101 not the seller, 102 not to serve, 103 wrong code. */
	private synchronized Object verify(int uid, Map<String, Object> o, String code) {
		if (o == null) {
			return AppServer.fail(103, "消费码错误");
		}
		Object bad = check(uid, o, false, PAID);
		if (bad != null) {
			return bad;
		}
		if (!o.get("code").equals(code)) {
			return AppServer.fail(103, "消费码错误");
		}
		o.put("status", SERVED);
		return AppServer.ok("orderId", o.get("order_id"));
	}

	private synchronized Object deliver(int uid, String oid, String logistics) {
		Map<String, Object> o = byId.get(oid);
		Object bad = check(uid, o, false, PAID);
		if (bad != null) {
			return bad;
		}
		if (blank(logistics)) {
			return AppServer.fail(0, "未填写物流信息");
		}
		o.put("status", SERVED);
		o.put("logistics", logistics);
		return AppServer.ok();
	}
}
