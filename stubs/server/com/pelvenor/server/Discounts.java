package com.pelvenor.server;

import static com.pelvenor.server.AppServer.blank;
import static com.pelvenor.server.AppServer.num;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Replacement backend: the discounts tab (slides, flash-sale services), the SMS code login, buyers'
 * contacts, coupons, orders of one service or of the cart, the pay-sign requests of service orders and
 * of event fees, and the event payment records with their complaints.
 * A flash-sale service is a service of server.services with "stime" (its day, yyyy-MM-dd) and "sprice".
 * A contact is the JSON object the app reads as an EnrollInfoEntity; a coupon one it reads as a
 * CouponEntity (ticketId, ticketName, ticketAmount, beginTime and endTime in seconds, status 1 unused,
 * 2 used, 3 expired). An event fee is a wallet charge of kind "event" with acid, note, create_time and,
 * once paid, pay_time and perhaps a complaint ("defend").
 */
public class Discounts {

	private static final int COUPON_PAGE = 20;

	private final AppServer server;
	private final Random random = new Random();
	/** Contacts by uid. */
	public final Map<Integer, List<Map<String, Object>>> contacts = new LinkedHashMap<Integer, List<Map<String, Object>>>();
	/** Coupons by uid. */
	public final Map<Integer, List<Map<String, Object>>> coupons = new LinkedHashMap<Integer, List<Map<String, Object>>>();
	private final List<Map<String, Object>> slides = new ArrayList<Map<String, Object>>();
	private int nextInfo = 1;
	private int nextTicket = 1;

	Discounts(AppServer server) {
		this.server = server;
		if (server.seed.has("discounts")) {
			for (JsonElement e : server.seed.getAsJsonObject("discounts").getAsJsonArray("slides")) {
				Map<String, Object> s = new LinkedHashMap<String, Object>();
				s.put("img", e.getAsString());
				slides.add(s);
			}
		}
		server.on("40013", p -> AppServer.ok("recommends", slides));
		server.on("800615", p -> banner(p.str("a")));
		server.on("800601", p -> AppServer.ok("shanHuis", flashSales(p.integer("c"), p.integer("d"))));
		server.on("100021", p -> codeLogin(p.str("a"), p.str("b")));
		server.on("800603", p -> AppServer.ok("infos", contactsOf(p.integer("a"))));
		server.on("800614", this::saveContact);
		server.on("100061", p -> AppServer.ok("tickets", couponPage(p.integer("b"), p.integer("a"), p.integer("c"))));
		server.on("100062", p -> bestCoupon(p.integer("a")));
		server.on("800604", this::orderService);
		server.on("600081", this::orderCart);
		server.on("800605", p -> ownerAction(p.integer("a"), p.integer("b"), "delete"));
		server.on("400141", p -> ownerAction(p.integer("a"), p.integer("b"), "shelve"));
		server.on("400142", p -> ownerAction(p.integer("a"), p.integer("b"), "clear"));
		server.on("800606", p -> orderSign(p.str("a"), p.integer("b"), false));
		server.on("800607", p -> orderSign(p.str("a"), p.integer("b"), true));
		server.on("800610", p -> eventSign(p.integer("a"), p.integer("b"), false));
		server.on("800613", p -> eventSign(p.integer("a"), p.integer("b"), true));
		server.on("60003", p -> eventRecord(p.integer("a"), p.integer("b")));
		server.on("60004", p -> eventComplaint(p.integer("a"), p.integer("b"), p.str("c")));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static double money(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? 0 : Math.round(((Number) v).doubleValue() * 100) / 100.0;
	}

	/** A slide image: a plain banner of the colour given as six hex digits. */
	private Object banner(String rgb) throws Exception {
		return AppServer.png(640, 320, new Color(Integer.parseInt(rgb == null ? "CCCCCC" : rgb, 16)));
	}

	/** One page (from 1) of the flash-sale services, the latest day first, newest first within a day. */
	private List<Map<String, Object>> flashSales(int page, int size) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		synchronized (server.services) {
			for (Map<String, Object> s : server.services.byPid.values()) {
				if (s.get("stime") != null) {
					all.add(s);
				}
			}
		}
		all.sort((x, y) -> !x.get("stime").equals(y.get("stime")) ? ((String) y.get("stime")).compareTo((String) x.get("stime"))
				: num(y, "pid") - num(x, "pid"));
		return AppServer.page(all, page, size);
	}

	/** Logs in with the code last sent to the phone (Accounts, 800201), once; a new phone is registered. */
	private Object codeLogin(String phone, String code) {
		if (!Accounts.validPhone(phone)) {
			return AppServer.fail(101, "手机号错误");
		}
		synchronized (server.accounts) {
			String sent = server.accounts.lastCode.get(phone);
			if (sent == null || !sent.equals(code)) {
				return AppServer.fail(102, "验证码错误");
			}
			server.accounts.lastCode.remove(phone);
		}
		Map<String, Object> u = server.users.byPhone(phone);
		boolean isNew = u == null;
		if (isNew) {
			u = server.users.add(phone, Long.toHexString(random.nextLong()), "用户" + phone.substring(7));
		}
		Map<String, Object> m = server.users.answer(u);
		m.put("isRegist", isNew ? 1 : 0);
		return m;
	}

	private synchronized List<Map<String, Object>> contactsOf(int uid) {
		return contacts.computeIfAbsent(uid, k -> new ArrayList<Map<String, Object>>());
	}

	private synchronized Map<String, Object> contact(int uid, int infoid) {
		for (Map<String, Object> c : contactsOf(uid)) {
			if (num(c, "infoid") == infoid) {
				return c;
			}
		}
		return null;
	}

	private static String addressOf(Map<String, Object> c) {
		return (c.get("address1") + " " + c.get("address2") + " " + c.get("address3") + " " + c.get("addressdetail")).trim();
	}

	/** a uid, b infoid (0: new), c name, d phone, e-g province, city, district, h address; answers the contact. */
	private synchronized Object saveContact(AppServer.Params p) {
		int uid = p.integer("a");
		if (server.users.get(uid) == null) {
			return AppServer.fail(0, "请先登录");
		}
		if (blank(p.str("c"))) {
			return AppServer.fail(0, "请填写联系人姓名");
		}
		if (!Accounts.validPhone(p.str("d"))) {
			return AppServer.fail(101, "请填写正确的手机号码");
		}
		Map<String, Object> c = p.integer("b") == 0 ? new LinkedHashMap<String, Object>() : contact(uid, p.integer("b"));
		if (c == null) {
			return AppServer.fail(0, "联系方式不存在");
		}
		if (c.isEmpty()) {
			c.put("infoid", nextInfo++);
			contactsOf(uid).add(c);
		}
		String[] keys = { "name", "phone", "address1", "address2", "address3", "addressdetail" };
		for (int i = 0; i < keys.length; i++) {
			c.put(keys[i], p.str(String.valueOf((char) ('c' + i))) == null ? "" : p.str(String.valueOf((char) ('c' + i))).trim());
		}
		Map<String, Object> m = AppServer.ok();
		m.putAll(c);
		return m;
	}

	/** Gives a user a coupon of amount yuan, valid between the two times (seconds); returns it. */
	public synchronized Map<String, Object> addCoupon(int uid, String name, float amount, long begin, long end) {
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		t.put("ticketId", nextTicket++);
		t.put("ticketName", name);
		t.put("ticketAmount", amount);
		t.put("beginTime", begin);
		t.put("endTime", end);
		t.put("status", 1);
		coupons.computeIfAbsent(uid, k -> new ArrayList<Map<String, Object>>()).add(t);
		return t;
	}

	/** The coupon's state now: an unused one past its end is expired. */
	private static int state(Map<String, Object> t) {
		return num(t, "status") == 1 && ((Number) t.get("endTime")).longValue() < now() ? 3 : num(t, "status");
	}

	private static boolean usable(Map<String, Object> t) {
		return state(t) == 1 && ((Number) t.get("beginTime")).longValue() <= now();
	}

	/** The user's coupons in a state, newest first, after the cursor (the last ticketId shown). */
	private synchronized List<Map<String, Object>> couponPage(int uid, int status, int lastId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> all = coupons.getOrDefault(uid, new ArrayList<Map<String, Object>>());
		for (int i = all.size() - 1; i >= 0 && out.size() < COUPON_PAGE; i--) {
			Map<String, Object> t = all.get(i);
			if (state(t) == status && (lastId <= 0 || num(t, "ticketId") < lastId)) {
				Map<String, Object> shown = new LinkedHashMap<String, Object>(t);
				shown.put("status", status);
				out.add(shown);
			}
		}
		return out;
	}

	/** The usable coupon worth most. */
	private synchronized Object bestCoupon(int uid) {
		Map<String, Object> best = null;
		for (Map<String, Object> t : coupons.getOrDefault(uid, new ArrayList<Map<String, Object>>())) {
			if (usable(t) && (best == null || money(t, "ticketAmount") > money(best, "ticketAmount"))) {
				best = t;
			}
		}
		if (best == null) {
			return AppServer.fail(101, "暂无可用的优惠券");
		}
		Map<String, Object> m = AppServer.ok();
		m.putAll(best);
		return m;
	}

	/** A new order of the buyer from the service's seller (the Orders keys); returns the answer. */
	private Map<String, Object> order(Map<String, Object> buyer, Map<String, Object> contact, Map<String, Object> s, String note,
			int count, double fee, String address, String date, String time, String words) {
		Map<String, Object> seller = server.users.get(num(s, "uid"));
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("uid", buyer.get("uid"));
		o.put("username", buyer.get("username"));
		o.put("offerId", s.get("uid"));
		o.put("offerName", seller == null ? s.get("username") : seller.get("username"));
		o.put("sname", seller == null ? null : seller.get("sname"));
		o.put("job", seller == null ? null : seller.get("job"));
		o.put("note", note);
		o.put("product_id", s.get("pid"));
		o.put("count", count);
		o.put("total_fee", fee);
		o.put("tradeWay", num(s, "tradeWay"));
		o.put("contact", contact.get("name"));
		o.put("phone", contact.get("phone"));
		o.put("address", address);
		o.put("date", date);
		o.put("time", time);
		o.put("words", words);
		if (fee <= 0) {
			o.put("status", Orders.PAID);
		}
		server.orders.add(o);
		return AppServer.ok("order_id", Long.parseLong((String) o.get("order_id")), "total_fee", fee);
	}

	/** A service on sale with enough stock for count, or the failure. */
	private static Object checkStock(Map<String, Object> s, int count) {
		if (s == null || num(s, "status") == 3) {
			return AppServer.fail(0, "该服务已下架");
		}
		if (count < 1) {
			return AppServer.fail(0, "购买数量错误");
		}
		if (num(s, "storeCount") >= 0 && count > num(s, "storeCount")) {
			return AppServer.fail(0, "库存不足");
		}
		return null;
	}

	private static void takeStock(Map<String, Object> s, int count) {
		if (num(s, "storeCount") >= 0) {
			s.put("storeCount", num(s, "storeCount") - count);
		}
		s.put("buyCount", num(s, "buyCount") + count);
	}

	/** a pid, c uid, d contact, e address id (0: the contact's, or the service's only one), f date, g time, h count, i words. */
	private Object orderService(AppServer.Params p) {
		Map<String, Object> buyer = server.users.get(p.integer("c"));
		if (buyer == null) {
			return AppServer.fail(0, "请先登录");
		}
		Map<String, Object> contact = contact(p.integer("c"), p.integer("d"));
		if (contact == null) {
			return AppServer.fail(0, "请填写联系方式");
		}
		synchronized (server.services) {
			Map<String, Object> s = server.services.byPid.get(p.integer("a"));
			int count = p.integer("h");
			Object bad = checkStock(s, count);
			if (bad != null) {
				return bad;
			}
			int tradeWay = num(s, "tradeWay");
			String address = tradeWay == 2 ? "" : tradeWay == 3 || num(s, "homeService") == 1 ? addressOf(contact)
					: (s.get("address2") + " " + s.get("address3") + " " + s.get("addressDetail")).trim();
			if (tradeWay == 1 && p.integer("e") != 0) {
				address = null;
				for (Object a : (List<?>) s.getOrDefault("addressList", new ArrayList<Object>())) {
					@SuppressWarnings("unchecked")
					Map<String, Object> addr = (Map<String, Object>) a;
					if (num(addr, "id") == p.integer("e")) {
						address = (addr.get("address2") + " " + addr.get("address3") + " " + addr.get("addressDetail")).trim();
					}
				}
				if (address == null) {
					return AppServer.fail(0, "请选择服务地址");
				}
			}
			String date = p.str("f") == null ? "" : p.str("f");
			String time = p.str("g") == null ? "" : p.str("g");
			if (tradeWay != 3 && (blank(date) || blank(time))) {
				return AppServer.fail(0, "请选择服务时间");
			}
			takeStock(s, count);
			double unit = num(s, "status") == 2 ? money(s, "sprice") : money(s, "price");
			return order(buyer, contact, s, (String) s.get("pname"), count, Math.round(unit * count * 100) / 100.0, address, date,
					time.matches("\\d{1,2}") ? time + ":00" : time, p.str("i") == null ? "" : p.str("i"));
		}
	}

	/**
	 * a the cart as JSON [{pid, amount}], b uid, c contact, d words (encoded twice by the app), f coupon. Needs a box
	 * item (partNum 4) or at least the seed's discountNum pieces; partNum 6 is one per order.
	 */
	private Object orderCart(AppServer.Params p) throws Exception {
		int uid = p.integer("b");
		Map<String, Object> buyer = server.users.get(uid);
		if (buyer == null) {
			return AppServer.fail(0, "请先登录");
		}
		Map<String, Object> contact = contact(uid, p.integer("c"));
		if (contact == null) {
			return AppServer.fail(0, "请填写联系方式");
		}
		List<Map<String, Object>> cart = new Gson().fromJson(p.str("a"), new TypeToken<List<Map<String, Object>>>() {
		}.getType());
		if (cart == null || cart.isEmpty()) {
			return AppServer.fail(0, "购物车是空的");
		}
		synchronized (server.services) {
			int pieces = 0, boxes = 0;
			double total = 0;
			StringBuilder note = new StringBuilder();
			for (Map<String, Object> item : cart) {
				Map<String, Object> s = server.services.byPid.get(num(item, "pid"));
				Object bad = checkStock(s, num(item, "amount"));
				if (bad != null) {
					return bad;
				}
				if (num(s, "partNum") == 6 && num(item, "amount") > 1) {
					return AppServer.fail(0, "每单限购一份");
				}
				boxes += num(s, "partNum") == 4 ? 1 : 0;
				pieces += num(item, "amount");
				total += money(s, "price") * num(item, "amount");
				note.append(note.length() > 0 ? "，" : "").append(s.get("pname")).append("×").append(num(item, "amount"));
			}
			int min = server.users.boxMinimum();
			if (boxes == 0 && pieces < min) {
				return AppServer.fail(0, "还需" + (min - pieces) + "份拼箱");
			}
			synchronized (this) {
				if (p.integer("f") != 0) {
					Map<String, Object> ticket = null;
					for (Map<String, Object> t : coupons.getOrDefault(uid, new ArrayList<Map<String, Object>>())) {
						ticket = num(t, "ticketId") == p.integer("f") && usable(t) ? t : ticket;
					}
					if (ticket == null) {
						return AppServer.fail(0, "优惠券不可用");
					}
					ticket.put("status", 2);
					total = Math.max(0, total - money(ticket, "ticketAmount"));
				}
			}
			Map<String, Object> first = server.services.byPid.get(num(cart.get(0), "pid"));
			for (Map<String, Object> item : cart) {
				takeStock(server.services.byPid.get(num(item, "pid")), num(item, "amount"));
			}
			return order(buyer, contact, first, note.toString(), pieces, Math.round(total * 100) / 100.0, addressOf(contact), "", "",
					p.str("d") == null ? "" : AppServer.decode(AppServer.decode(p.str("d"))));
		}
	}

	/** The owner's menu on a service: delete it, put it back on sale, or clear its stock. */
	private Object ownerAction(int uid, int pid, String action) {
		synchronized (server.services) {
			Map<String, Object> s = server.services.byPid.get(pid);
			if (s == null) {
				return AppServer.fail(0, "该服务不存在");
			}
			if (num(s, "uid") != uid) {
				return AppServer.fail(101, "权限不足");
			}
			if ("delete".equals(action)) {
				server.services.byPid.remove(pid);
			} else if ("shelve".equals(action)) {
				s.put("status", 1);
			} else {
				s.put("storeCount", 0);
			}
			return AppServer.ok();
		}
	}

	/** The pay services' parameters for a service order of the user that is still unpaid. */
	private Object orderSign(String oid, int uid, boolean wx) {
		Map<String, Object> o = oid == null ? null : server.orders.byId.get(oid);
		Map<String, Object> bad = null;
		if (o == null || num(o, "uid") != uid) {
			bad = AppServer.fail(101, "订单不存在");
		} else if (num(o, "status") != Orders.UNPAID) {
			bad = AppServer.fail(102, "订单已支付或已关闭");
		}
		if (bad != null) {
			bad.put("return_msg", bad.get("message"));
			return bad;
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("orderId", oid);
		c.put("note", o.get("note"));
		c.put("price", String.format("%.2f", money(o, "total_fee")));
		if (wx) {
			Map<String, Object> m = server.wallet.wxpay(c);
			m.put("return_msg", "OK");
			return m;
		}
		return server.wallet.alipay(c);
	}

	/** The user's paid fee for an event, null if none. */
	private Map<String, Object> eventFee(int uid, int acid) {
		synchronized (server.wallet) {
			for (Map<String, Object> c : server.wallet.charges.values()) {
				if ("event".equals(c.get("kind")) && num(c, "uid") == uid && num(c, "acid") == acid && (Boolean) c.get("paid")) {
					return c;
				}
			}
		}
		return null;
	}

	/** A new charge of the event's fee (yuan) for the user, and the pay service's parameters for it. */
	private Object eventSign(int acid, int uid, boolean wx) {
		Map<String, Object> e = server.events.byAcid.get(acid);
		if (e == null || server.users.get(uid) == null || num(e, "price") <= 0) {
			return AppServer.fail(101, "该活动无需付费");
		}
		if (eventFee(uid, acid) != null) {
			return AppServer.fail(102, "已经支付过报名费");
		}
		Map<String, Object> c = server.wallet.charge(uid, "event", String.valueOf(num(e, "price")));
		c.put("acid", acid);
		c.put("note", "活动报名费：" + e.get("acname"));
		c.put("create_time", now());
		return wx ? server.wallet.wxpay(c) : server.wallet.alipay(c);
	}

	/**
	 * What a pay service's notice does: a service order becomes PAID, a charge (event fee, coins, money)
	 * is paid through the wallet; once.
	 */
	public void paid(String orderId) {
		Map<String, Object> o = server.orders.byId.get(orderId);
		if (o != null) {
			synchronized (server.orders) {
				if (num(o, "status") == Orders.UNPAID) {
					o.put("status", Orders.PAID);
					o.put("pay_time", now());
				}
			}
			return;
		}
		synchronized (server.wallet) {
			Map<String, Object> c = server.wallet.charges.get(orderId);
			if (c != null && !(Boolean) c.get("paid")) {
				c.put("pay_time", now());
				server.wallet.chargePaid(orderId);
			}
		}
	}

	private Object eventRecord(int uid, int acid) {
		Map<String, Object> c = eventFee(uid, acid);
		if (c == null) {
			return AppServer.fail(0, "没有支付记录");
		}
		return AppServer.ok("total_fee", Integer.parseInt((String) c.get("price")) * 100, "order_id", c.get("orderId"), "create_time",
				c.get("create_time"), "pay_time", c.get("pay_time"));
	}

	private Object eventComplaint(int uid, int acid, String reason) {
		Map<String, Object> c = eventFee(uid, acid);
		if (c == null) {
			return AppServer.fail(0, "没有支付记录");
		}
		if (blank(reason)) {
			return AppServer.fail(0, "未填写维权原因");
		}
		c.put("defend", reason.trim());
		return AppServer.ok();
	}
}
