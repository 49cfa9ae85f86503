package com.pelvenor.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement backend: service categories, publishing services, events and shows, discounts applied
 * to published services, the shop-owner check, shop verification (states kept in the user's
 * personStatus/storeStatus: 0 none, 2 pending, 1 verified), and each user's published and collected
 * services and events.
 */
public class Publishing {

	/** Event types by catid (the tags of the publishing screen's type buttons); 1 is the shop type. */
	private static final String[] EVENT_TYPES = { "", "店铺", "户外", "旅行", "聚会", "手工", "分享", "校园" };

	private final AppServer server;
	/** Service categories by kind (1 skill, 2 site, 3 goods); each is the JSON object of a ServiceCatEntity (seed "publishing"). */
	public final Map<Integer, List<Map<String, Object>>> categories = new LinkedHashMap<Integer, List<Map<String, Object>>>();
	/** Shop verifications sent by ShopMsgToAuth, by uid: sname, owner, phone, html, time (s). */
	public final Map<Integer, Map<String, Object>> shopAuths = new LinkedHashMap<Integer, Map<String, Object>>();
	/** Discounts applied to published services: uid, pid, sprice, stime (yyyy-MM-dd). */
	public final List<Map<String, Object>> discounts = new ArrayList<Map<String, Object>>();

	Publishing(AppServer server) {
		this.server = server;
		seed();
		server.on("800503", p -> AppServer.ok("categorys", categoriesOf(p.integer("a"))));
		server.on("800502", this::publishService);
		server.on("800501", this::publishEvent);
		server.on("800508", this::applyDiscount);
		server.on("800507", p -> storeOwner(p.integer("a")));
		server.on("800509", this::publishShow);
		server.on("800505", p -> AppServer.ok("products", AppServer.page(mine(server.services.byPid.values(), p.integer("a"), 0), p.integer("c"), p.integer("d"))));
		server.on("800506", this::collectedServices);
		server.on("800504", this::myEvents);
		server.on("10010", this::shopAuth);
		server.on("300012", p -> reason(p.integer("a")));
		server.on("10015", p -> status(p.integer("a"), null));
		server.on("10014", p -> status(p.integer("a"), p.str("b")));
	}

	/** Collects (on) or takes back (off) a service ("pid") or an event ("acid") for a user. */
	public synchronized void collect(int uid, String type, int id, boolean on) {
		Map<String, Long> mine = server.services.collected.get(uid);
		if (mine == null) {
			mine = new LinkedHashMap<String, Long>();
			server.services.collected.put(uid, mine);
		}
		if (on) {
			mine.put(type + ":" + id, System.currentTimeMillis());
		} else {
			mine.remove(type + ":" + id);
		}
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private static int status(Map<String, Object> u, String key) {
		return ((Number) u.get(key)).intValue();
	}

	private int points(int uid) {
		return ((Number) server.wallet.account(uid).get("points")).intValue();
	}

	private synchronized List<Map<String, Object>> categoriesOf(int kind) {
		List<Map<String, Object>> c = categories.get(kind);
		return c == null ? new ArrayList<Map<String, Object>>() : c;
	}

	private Map<String, Object> category(int kind, int catid) {
		for (Map<String, Object> c : categoriesOf(kind)) {
			if (((Number) c.get("catid")).intValue() == catid) {
				return c;
			}
		}
		return null;
	}

	/** A JSON array of objects, whole numbers as Integers. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> jsonList(String json) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		try {
			for (Object o : new Gson().fromJson(json, List.class)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>((Map<String, Object>) o);
				for (Map.Entry<String, Object> e : m.entrySet()) {
					if (e.getValue() instanceof Double && (Double) e.getValue() == Math.rint((Double) e.getValue())) {
						e.setValue(((Double) e.getValue()).intValue());
					}
				}
				out.add(m);
			}
		} catch (Exception e) {
			// not a list: nothing
		}
		return out;
	}

	/** Red packet fields valid: none, or count packets of at least one point each. */
	private static boolean redPacketValid(int total, int count) {
		return count == 0 ? total == 0 : count > 0 && total >= count;
	}

	private synchronized Object publishService(AppServer.Params p) {
		int uid = p.integer("a");
		Map<String, Object> u = server.users.get(uid);
		if (u == null) {
			return AppServer.fail(0, "用户不存在");
		}
		if (status(u, "personStatus") != 1 && status(u, "storeStatus") != 1) {
			return AppServer.fail(102, "您尚未通过认证，无法发布服务");
		}
		int kind = p.integer("b");
		Map<String, Object> cat = category(kind, p.integer("d"));
		double price;
		try {
			price = Double.parseDouble(trim(p.str("e")));
		} catch (NumberFormatException e) {
			price = -1;
		}
		List<Map<String, Object>> addrs = jsonList(p.str("j"));
		int redM = p.integer("h1");
		int redP = p.integer("h2");
		if (trim(p.str("c")).length() == 0) {
			return AppServer.fail(0, "请填写标题");
		}
		if (cat == null) {
			return AppServer.fail(0, "请选择分类");
		}
		if (price < 0) {
			return AppServer.fail(0, "请填写正确的价格");
		}
		if (trim(p.str("f")).length() == 0) {
			return AppServer.fail(0, "请填写商品单位");
		}
		if (addrs.isEmpty()) {
			return AppServer.fail(0, "请选择地址");
		}
		if (!redPacketValid(redM, redP)) {
			return AppServer.fail(0, "红包设置不正确");
		}
		if (points(uid) < redM) {
			return AppServer.fail(101, "用户趴币不足");
		}
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("uid", uid);
		s.put("username", u.get("username"));
		s.put("sname", u.get("sname"));
		s.put("job", u.get("job"));
		s.put("partNum", kind);
		s.put("pname", trim(p.str("c")));
		s.put("catid", cat.get("catid"));
		s.put("catname", cat.get("catname"));
		s.put("price", price);
		s.put("priceUnit", trim(p.str("f")));
		s.put("tradeWay", p.integer("g"));
		s.put("homeService", p.integer("j1"));
		for (String k : new String[] { "address1", "address2", "address3", "addressDetail", "latitude", "longitude" }) {
			s.put(k, addrs.get(0).get(k));
		}
		s.put("addressList", addrs);
		s.put("serverTime", jsonList(p.str("p")));
		s.put("storeCount", p.str("k") == null ? -1 : p.integer("k"));
		s.put("phone", trim(p.str("l")));
		s.put("notes", trim(p.str("m")));
		s.put("description2", trim(p.str("m2")));
		s.put("description", trim(p.str("n")));
		List<String> imgs = new ArrayList<String>();
		for (String img : trim(p.str("o")).split(",")) {
			if (img.trim().length() > 0) {
				imgs.add(img.trim());
			}
		}
		s.put("imgs", imgs);
		s.put("redpacket", redP);
		s.put("status", 1);
		for (String k : new String[] { "readCount", "collectCount", "commentCount", "buyCount" }) {
			s.put(k, 0);
		}
		s.put("createTime", System.currentTimeMillis());
		if (trim(p.str("s3")).length() > 0) {
			try {
				s.put("sprice", Double.parseDouble(p.str("s2")));
				s.put("stime", day(Long.parseLong(p.str("s3").trim())));
			} catch (NumberFormatException e) {
				return AppServer.fail(0, "闪惠设置不正确");
			}
		}
		server.services.add(s);
		if (redP > 0) {
			server.wallet.addPoints(uid, -redM, "发布服务红包");
			server.wallet.putRedPacket("service", (Integer) s.get("pid"), uid, redM, redP);
		}
		return AppServer.ok();
	}

	private static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	private synchronized Object publishEvent(AppServer.Params p) {
		int uid = p.integer("u");
		Map<String, Object> u = server.users.get(uid);
		if (u == null) {
			return AppServer.fail(0, "用户不存在");
		}
		long begin;
		long end;
		try {
			begin = Long.parseLong(trim(p.str("d")));
			end = Long.parseLong(trim(p.str("e")));
		} catch (NumberFormatException e) {
			return AppServer.fail(0, "请填开始时间或结束时间");
		}
		int type = p.integer("x");
		int days = p.integer("h1");
		int payType = p.integer("v");
		int price = p.integer("w");
		int redM = p.integer("h2");
		int redP = p.integer("h3");
		if (trim(p.str("c")).length() == 0) {
			return AppServer.fail(0, "请填写活动主题");
		}
		if (end <= begin) {
			return AppServer.fail(0, "开始时间不能超过结束时间");
		}
		for (String k : new String[] { "f", "g", "h", "i", "p", "q" }) {
			if (trim(p.str(k)).length() == 0) {
				return AppServer.fail(0, "请选择活动地点");
			}
		}
		if (type < 1 || type >= EVENT_TYPES.length) {
			return AppServer.fail(0, "请选择活动类型");
		}
		if (type == 1 && status(u, "storeStatus") != 1) {
			return AppServer.fail(102, "您尚未认证店铺");
		}
		if (trim(p.str("l")).length() == 0) {
			return AppServer.fail(0, "请上传活动封面");
		}
		if (days < 1) {
			return AppServer.fail(0, "地图展示天数最少是一天");
		}
		if (payType < 1 || payType > 3 || (payType == 2 && price <= 0)) {
			return AppServer.fail(0, "费用设置不正确");
		}
		if (!redPacketValid(redM, redP)) {
			return AppServer.fail(0, "红包设置不正确");
		}
		int cost = days * 5 + redM;
		if (points(uid) < cost) {
			return AppServer.fail(101, "用户趴币不足");
		}
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("uid", uid);
		e.put("username", u.get("username"));
		e.put("acname", trim(p.str("c")));
		e.put("catid", type);
		e.put("catname", EVENT_TYPES[type]);
		e.put("activebegintime", String.valueOf(begin));
		e.put("activeendtime", String.valueOf(end));
		e.put("begintime", String.valueOf(begin));
		e.put("endtime", String.valueOf(end));
		e.put("address1", trim(p.str("f")));
		e.put("address2", trim(p.str("g")));
		e.put("address3", trim(p.str("h")));
		e.put("addressDetail", trim(p.str("i")));
		e.put("longitude", trim(p.str("p")));
		e.put("latitude", trim(p.str("q")));
		e.put("phone", trim(p.str("j")));
		e.put("experiencecount", p.integer("k"));
		List<Map<String, Object>> imgs = new ArrayList<Map<String, Object>>();
		imgs.add(Collections.<String, Object>singletonMap("img", trim(p.str("l"))));
		e.put("imgs", imgs);
		e.put("notes", trim(p.str("m")));
		e.put("description", trim(p.str("o")));
		e.put("paycat", payType);
		e.put("price", payType == 1 ? 0 : price);
		e.put("redpacket", redP);
		e.put("showdays", days);
		e.put("showendtime", String.valueOf(now + days * 86400L));
		e.put("agreecount", 0);
		e.put("readcount", 0);
		e.put("status", 1);
		e.put("property", 1);
		e.put("createtime", now);
		server.events.add(e);
		server.wallet.addPoints(uid, -cost, "发布活动");
		if (redP > 0) {
			server.wallet.putRedPacket("event", (Integer) e.get("acid"), uid, redM, redP);
		}
		return AppServer.ok();
	}

	private synchronized Object applyDiscount(AppServer.Params p) {
		int uid = p.integer("a");
		Map<String, Object> s = server.services.byPid.get(p.integer("b"));
		if (s == null) {
			return AppServer.fail(0, "该服务不存在");
		}
		if (((Number) s.get("uid")).intValue() != uid) {
			return AppServer.fail(0, "只能为自己发布的服务申请闪惠");
		}
		double price;
		long time;
		try {
			price = Double.parseDouble(trim(p.str("c")));
		} catch (NumberFormatException e) {
			price = 0;
		}
		try {
			time = Long.parseLong(trim(p.str("d")));
		} catch (NumberFormatException e) {
			return AppServer.fail(0, "请选择闪惠日期");
		}
		if (price <= 0) {
			return AppServer.fail(0, "请填写正确的闪惠价格");
		}
		s.put("sprice", price);
		s.put("stime", day(time));
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("uid", uid);
		d.put("pid", s.get("pid"));
		d.put("sprice", price);
		d.put("stime", s.get("stime"));
		discounts.add(d);
		return AppServer.ok();
	}

	private Object storeOwner(int uid) {
		Map<String, Object> u = server.users.get(uid);
		if (u == null) {
			return AppServer.fail(0, "用户不存在");
		}
		return AppServer.ok("isStoreOwner", status(u, "storeStatus") == 1 ? 1 : 2);
	}

	private synchronized Object publishShow(AppServer.Params p) {
		int uid = p.integer("a");
		Map<String, Object> u = server.users.get(uid);
		if (u == null) {
			return AppServer.fail(0, "用户不存在");
		}
		String img = trim(p.str("d"));
		if (trim(p.str("b")).length() == 0 && img.length() == 0) {
			return AppServer.fail(0, "内容不能为空");
		}
		try {
			Double.parseDouble(trim(p.str("e")));
			Double.parseDouble(trim(p.str("f")));
		} catch (NumberFormatException e) {
			return AppServer.fail(0, "位置获取失败");
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("uid", uid);
		d.put("username", u.get("username"));
		d.put("author_img", u.get("imgsrc"));
		d.put("title", trim(p.str("b")));
		d.put("detail", trim(p.str("c")));
		d.put("imgsrc", img);
		d.put("mainimg", img.split(",")[0]);
		d.put("longitude", trim(p.str("e")));
		d.put("latitude", trim(p.str("f")));
		d.put("status", 1);
		d.put("createtime", System.currentTimeMillis() / 1000);
		d.put("agreecount", 0);
		d.put("commentcount", 0);
		server.events.addShow(d);
		return AppServer.ok();
	}

	/** The items of a user, newest first; with property set (events) when it is not 0. */
	private synchronized List<Map<String, Object>> mine(Collection<Map<String, Object>> all, int uid, int property) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : all) {
			if (m.get("uid") != null && ((Number) m.get("uid")).intValue() == uid) {
				Map<String, Object> c = new LinkedHashMap<String, Object>(m);
				if (property != 0) {
					c.put("property", property);
				}
				out.add(0, c);
			}
		}
		return out;
	}

	/** The services or events a user collected, last collected first, with collectTime (services) or property 3 (events). */
	private synchronized List<Map<String, Object>> collectedOf(int uid, String type) {
		List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>();
		if (server.services.collected.containsKey(uid)) {
			entries.addAll(server.services.collected.get(uid).entrySet());
		}
		entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Long> en : entries) {
			if (!en.getKey().startsWith(type + ":")) {
				continue;
			}
			int id = Integer.parseInt(en.getKey().substring(type.length() + 1));
			Map<String, Object> m = "pid".equals(type) ? server.services.byPid.get(id) : server.events.byAcid.get(id);
			if (m != null) {
				Map<String, Object> c = new LinkedHashMap<String, Object>(m);
				if ("pid".equals(type)) {
					c.put("collectTime", en.getValue());
				} else {
					c.put("property", 3);
				}
				out.add(c);
			}
		}
		return out;
	}

	private Object collectedServices(AppServer.Params p) {
		if (server.users.get(p.integer("a")) == null) {
			return AppServer.fail(0, "请先登录");
		}
		return AppServer.ok("products", AppServer.page(collectedOf(p.integer("a"), "pid"), p.integer("c"), p.integer("d")));
	}

	/** Type 4: the events the user published; 3: the ones collected; others: the ones enrolled in (Events). */
	private Object myEvents(AppServer.Params p) {
		int uid = p.integer("a");
		String type = trim(p.str("b"));
		if ("4".equals(type)) {
			return AppServer.ok("actives", AppServer.page(mine(server.events.byAcid.values(), uid, 1), p.integer("d"), p.integer("e")));
		}
		if ("3".equals(type)) {
			return AppServer.ok("actives", AppServer.page(collectedOf(uid, "acid"), p.integer("d"), p.integer("e")));
		}
		return server.events.myEvents(p);
	}

	/** ShopMsgToAuth: names and description come URL-encoded twice (the app encodes them once more). */
	private synchronized Object shopAuth(AppServer.Params p) {
		int uid = p.integer("a");
		Map<String, Object> u = server.users.get(uid);
		if (u == null) {
			return AppServer.fail(0, "用户不存在");
		}
		if (status(u, "storeStatus") != 0) {
			return AppServer.fail(101, "审核已通过或正在审核,不能重复提交");
		}
		String sname = trim(AppServer.decode(trim(p.str("b"))));
		String owner = trim(AppServer.decode(trim(p.str("e"))));
		String phone = trim(p.str("h"));
		String html = trim(AppServer.decode(trim(p.str("j"))));
		if (sname.length() == 0 || owner.length() == 0) {
			return AppServer.fail(0, "请将信息填写完整");
		}
		if (!phone.matches("\\d{11}")) {
			return AppServer.fail(0, "请填写正确的手机号码");
		}
		if (html.length() == 0) {
			return AppServer.fail(0, "请上传店铺详情信息");
		}
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("sname", sname);
		a.put("owner", owner);
		a.put("phone", phone);
		a.put("html", html);
		a.put("time", System.currentTimeMillis() / 1000);
		shopAuths.put(uid, a);
		u.put("storeStatus", 2);
		return AppServer.ok();
	}

	private synchronized Object reason(int uid) {
		if (server.users.get(uid) == null) {
			return AppServer.fail(0, "用户不存在");
		}
		if (!shopAuths.containsKey(uid)) {
			return AppServer.fail(0, "尚未提交店铺认证");
		}
		return AppServer.ok("reason", "");
	}

	/** The user's verification states; with a type ("person" or "store"), that one also as status. */
	private Object status(int uid, String type) {
		Map<String, Object> u = server.users.get(uid);
		if (u == null) {
			return AppServer.fail(0, "用户不存在");
		}
		Map<String, Object> m = AppServer.ok("personStatus", u.get("personStatus"), "storeStatus", u.get("storeStatus"));
		if (type != null) {
			m.put("status", u.get("store".equals(type) ? "storeStatus" : "personStatus"));
		}
		return m;
	}

	/** The seed's "publishing": service categories by kind. */
	@SuppressWarnings("unchecked")
	private void seed() {
		if (!server.seed.has("publishing")) {
			return;
		}
		JsonObject cats = server.seed.getAsJsonObject("publishing").getAsJsonObject("categories");
		for (Map.Entry<String, JsonElement> kind : cats.entrySet()) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (JsonElement c : kind.getValue().getAsJsonArray()) {
				Map<String, Object> m = new Gson().fromJson(c, LinkedHashMap.class);
				m.put("catid", ((Number) m.get("catid")).intValue());
				list.add(m);
			}
			categories.put(Integer.parseInt(kind.getKey()), list);
		}
	}
}
