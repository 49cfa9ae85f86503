package com.pelvenor.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement backend: the events and their lists, map, detail, enrolments and search (protocols
 * 800401-800408), the events a user enrolled in (for Publishing's 800504), and the shows drawn on the map.
 * An event is the JSON object the app reads as an ActivityEntity: acid, uid (owner), catid, catname,
 * acname, activebegintime and activeendtime (seconds; begintime and endtime the same), address1..3
 * (province, city, district), latitude and longitude (numeric strings), paycat (1 free, 2 paid, 3 AA),
 * price, experiencecount (places, 0 no limit), imgs [{img}], redpacket, readcount, agreecount,
 * status (1 ongoing, 4 ended), and for the detail description (HTML) and phone.
 */
public class Events {

	/** Category names by catid (0: all). */
	public static final String[] CATS = { "全部", "商家活动", "户外运动", "旅行", "聚会", "手工", "创业分享", "校园", "其他" };

	private final AppServer server;
	/** Events by acid; each is the JSON object the app reads as an ActivityEntity. */
	public final Map<Integer, Map<String, Object>> byAcid = new LinkedHashMap<Integer, Map<String, Object>>();
	/** Enrolments by acid, in order: the JSON objects the app reads as AcStatementEntity. */
	public final Map<Integer, List<Map<String, Object>>> statements = new LinkedHashMap<Integer, List<Map<String, Object>>>();
	/**
	 * Shows by dreamid, oldest first, for the map: each has the keys of a DreamShowEntity (dreamid, uid,
	 * username, title, status) and detail, imgsrc (comma-separated URLs), mainimg, author_img,
	 * longitude, latitude (Strings), createtime (s), agreecount, commentcount.
	 */
	public final Map<Integer, Map<String, Object>> shows = new LinkedHashMap<Integer, Map<String, Object>>();
	private int nextAcid = 1;
	private int nextDreamid = 1;
	/** The kind under which Services keeps the event search's keywords (services are kinds 1-3). */
	static final int KEYWORDS = 0;

	Events(AppServer server) {
		this.server = server;
		server.on("800401", p -> AppServer.ok("actives", AppServer.page(list(p.str("a"), p.str("e"), p.integer("f")), p.integer("c"), p.integer("d"))));
		server.on("800402", p -> AppServer.ok("actives", onMap(p.integer("a")), "dreams", new ArrayList<Object>(shows.values())));
		server.on("800403", p -> AppServer.ok("declarations", statementsOf(p.integer("a"))));
		server.on("800404", p -> invite(p.integer("a"), p.integer("b"), p.integer("c")));
		server.on("800405", p -> AppServer.ok("keywords", server.services.keywordsOf(KEYWORDS)));
		server.on("800406", p -> AppServer.ok("actives", AppServer.page(search(p.str("a")), p.integer("c"), p.integer("d"))));
		server.on("800407", p -> detail(p.integer("a"), p.integer("b")));
		server.on("800408", p -> enroll(p.integer("a"), p.integer("b"), p.str("c")));
	}

	/**
	 * Keeps an event (the keys of an ActivityEntity), giving it a new acid; returns it. Numbers may
	 * come as text (a form's values); missing counts are 0, the status 1 (ongoing).
	 */
	public synchronized Map<String, Object> add(Map<String, Object> item) {
		Integer id = nextAcid++;
		item.put("acid", id);
		item.putIfAbsent("status", 1);
		item.putIfAbsent("begintime", item.get("activebegintime"));
		item.putIfAbsent("endtime", item.get("activeendtime"));
		for (String k : new String[] { "uid", "catid", "paycat", "status", "readcount", "agreecount", "redpacket", "experiencecount", "price" }) {
			Object v = item.get(k);
			item.put(k, v == null || v.toString().trim().isEmpty() ? 0 : (int) Double.parseDouble(v.toString()));
		}
		int cat = (Integer) item.get("catid");
		item.putIfAbsent("catname", cat > 0 && cat < CATS.length ? CATS[cat] : CATS[CATS.length - 1]);
		item.putIfAbsent("imgs", new ArrayList<Object>());
		byAcid.put(id, item);
		return item;
	}

	/** Keeps a show (uid, username, title, latitude, longitude), giving it a new dreamid; returns it. */
	public synchronized Map<String, Object> addShow(Map<String, Object> show) {
		Integer id = nextDreamid++;
		show.put("dreamid", id);
		show.putIfAbsent("status", 1);
		shows.put(id, show);
		return show;
	}

	private static boolean ongoing(Map<String, Object> e) {
		Object end = e.get("activeendtime");
		return ((Number) e.get("status")).intValue() == 1
				&& (end == null || Double.parseDouble(end.toString()) > System.currentTimeMillis() / 1000);
	}

	/** Events of a status ("1": ongoing), city (address2, empty for all) and category (0 for all), newest first. */
	private synchronized List<Map<String, Object>> list(String status, String city, int catid) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : byAcid.values()) {
			boolean inStatus = "1".equals(status) ? ongoing(e) : String.valueOf(e.get("status")).equals(status);
			if (inStatus && (city == null || city.isEmpty() || city.equals(e.get("address2")))
					&& (catid == 0 || catid == ((Number) e.get("catid")).intValue())) {
				found.add(0, e);
			}
		}
		return found;
	}

	/** Ongoing events of a category (0 for all) still within the days they are shown on the map (showendtime, seconds). */
	private List<Map<String, Object>> onMap(int catid) {
		List<Map<String, Object>> found = list("1", null, catid);
		found.removeIf(e -> e.get("showendtime") != null && Double.parseDouble(e.get("showendtime").toString()) < System.currentTimeMillis() / 1000);
		return found;
	}

	private synchronized List<Map<String, Object>> statementsOf(int acid) {
		return new ArrayList<Map<String, Object>>(statements.getOrDefault(acid, Collections.<Map<String, Object>>emptyList()));
	}

	/** The owner of an event invites one who enrolled. */
	private synchronized Object invite(int invitee, int acid, int inviter) {
		Map<String, Object> e = byAcid.get(acid);
		if (e == null || ((Number) e.get("uid")).intValue() != inviter) {
			return AppServer.fail(101, "没有邀请权限");
		}
		for (Map<String, Object> s : statementsOf(acid)) {
			if (s.get("uid").equals(String.valueOf(invitee))) {
				s.put("inviteFlag", 2);
				Map<String, Object> m = AppServer.ok();
				m.put("message", "sucess");
				return m;
			}
		}
		return AppServer.fail(0, "该用户没有报名");
	}

	/** Ongoing events whose name, place or category holds the key, newest first. */
	private synchronized List<Map<String, Object>> search(String key) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		String k = key == null ? "" : key.trim();
		if (!k.isEmpty()) {
			server.services.searched(KEYWORDS, k);
		}
		for (Map<String, Object> e : list("1", null, 0)) {
			String text = e.get("acname") + " " + e.get("address1") + e.get("address2") + e.get("address3") + " " + e.get("catname");
			if (!k.isEmpty() && text.contains(k)) {
				found.add(e);
			}
		}
		return found;
	}

	/** One event as the detail screen reads it: its keys, the owner's name, the places taken and whether uid enrolled. */
	private synchronized Object detail(int acid, int uid) {
		Map<String, Object> e = byAcid.get(acid);
		if (e == null) {
			return AppServer.fail(0, "活动不存在");
		}
		e.put("readcount", ((Number) e.get("readcount")).intValue() + 1);
		Map<String, Object> m = AppServer.ok();
		m.putAll(e);
		Map<String, Object> owner = server.users.get(((Number) e.get("uid")).intValue());
		m.put("username", owner == null ? "" : owner.get("username"));
		m.put("enrollcount", statementsOf(acid).size());
		m.put("enrolled", enrolled(uid, acid) ? 1 : 0);
		return m;
	}

	private boolean enrolled(int uid, int acid) {
		for (Map<String, Object> s : statementsOf(acid)) {
			if (s.get("uid").equals(String.valueOf(uid))) {
				return true;
			}
		}
		return false;
	}

	/** A user enrols in an ongoing event with a statement, while places are left. */
	public synchronized Object enroll(int uid, int acid, String declaration) {
		Map<String, Object> e = byAcid.get(acid);
		Map<String, Object> u = server.users.get(uid);
		if (e == null || !ongoing(e)) {
			return AppServer.fail(0, "活动已结束");
		}
		if (u == null) {
			return AppServer.fail(0, "请先登录");
		}
		if (AppServer.blank(declaration)) {
			return AppServer.fail(0, "请填写报名声明");
		}
		if (enrolled(uid, acid)) {
			return AppServer.fail(101, "您已报名过该活动");
		}
		int cap = ((Number) e.get("experiencecount")).intValue();
		if (cap > 0 && statementsOf(acid).size() >= cap) {
			return AppServer.fail(102, "报名人数已满");
		}
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("uid", String.valueOf(uid));
		s.put("username", u.get("username"));
		s.put("realName", u.get("username"));
		s.put("declaration", declaration.trim());
		s.put("phone", u.get("mobile"));
		s.put("inviteFlag", 1);
		s.put("acid", acid);
		statements.computeIfAbsent(acid, k -> new ArrayList<Map<String, Object>>()).add(s);
		return AppServer.ok("enrollcount", statementsOf(acid).size());
	}

	/** Publishing's 800504 for the enrolled kind: a page of the events a user enrolled in (a uid, d page, e count). */
	public Object myEvents(AppServer.Params p) {
		return AppServer.ok("actives", AppServer.page(enrolledBy(p.integer("a")), p.integer("d"), p.integer("e")));
	}

	/** The events a user enrolled in, newest first, marked as the list shows them (property 2). */
	private synchronized List<Map<String, Object>> enrolledBy(int uid) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : byAcid.values()) {
			if (enrolled(uid, ((Number) e.get("acid")).intValue())) {
				Map<String, Object> m = new LinkedHashMap<String, Object>(e);
				m.put("property", 2);
				found.add(0, m);
			}
		}
		return found;
	}
}
