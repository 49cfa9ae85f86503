/*
 * Keeps the services, comments, evaluations, store staff, search keywords and collections in
 * memory and answers the app's request codes from them. The constructor registers each handler
 * with server.on and then loads the seed. add gives every service a pid and default keys, so list,
 * detail and history can cast price, the counters and addressList without null checks. Counters
 * such as readCount, commentCount and collectCount live in the service maps themselves and change
 * only through count, so detail, comment and collect alter what later lists return. Methods that
 * touch the maps are synchronized on this object, and Shops locks the same object when it edits
 * the staff lists.
 */
package com.pelvenor.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Replacement backend: the services (skills, sites, goods) and their lists, detail, comments and search;
 * the users' cards (user info, history, store staff) and what each user collected.
 */
public class Services {

	private final AppServer server;
	/** Services by pid; each is the JSON object the app reads as a ServiceEntity. */
	public final Map<Integer, Map<String, Object>> byPid = new LinkedHashMap<Integer, Map<String, Object>>();
	/** Comments by "type:id" (type pid, acid or dreamid); each is the JSON object of an AcCommentEntity. */
	public final Map<String, List<Map<String, Object>>> comments = new LinkedHashMap<String, List<Map<String, Object>>>();
	/** Buyers' evaluations by pid; each is the JSON object of an EvaluateEntity. */
	public final Map<Integer, List<Map<String, Object>>> evaluations = new LinkedHashMap<Integer, List<Map<String, Object>>>();
	/** Staff by store id; each is the JSON object of a WorkerEntity. */
	public final Map<Integer, List<Map<String, Object>>> staff = new LinkedHashMap<Integer, List<Map<String, Object>>>();
	/**
	 * Search keywords (SearchKeyEntity objects) of the service kinds 1-3 and, as kind 0, of the event search:
	 * each search adds its keyword or counts it once more.
	 */
	public final List<Map<String, Object>> keywords = new ArrayList<Map<String, Object>>();
	/** What each user collected, by uid: "pid:3" or "acid:5" to the time it was collected (ms). */
	public final Map<Integer, Map<String, Long>> collected = new LinkedHashMap<Integer, Map<String, Long>>();
	private int nextPid = 1;
	private int nextId = 1;

	Services(AppServer server) {
		this.server = server;
		server.on("800305", p -> AppServer.ok("products", AppServer.page(list(p.integer("a"), p.str("c"), null), p.integer("d"), p.integer("e"))));
		server.on("800308", p -> search(p.integer("a"), p.str("b"), p.integer("d"), p.integer("e")));
		server.on("800307", p -> AppServer.ok("keywords", keywordsOf(p.integer("a"))));
		server.on("800602", p -> detail(p.integer("a")));
		server.on("800304", p -> AppServer.ok("comments", commentsOf(p.str("b"), p.integer("a"))));
		server.on("800306", p -> evaluationsOf(p.integer("a")));
		server.on("800301", p -> userInfo(p.integer("a")));
		server.on("800302", p -> AppServer.ok("doings", AppServer.page(history(u -> ((Integer) u.get("uid")) == p.integer("a")), p.integer("c"), p.integer("d"))));
		server.on("800303", p -> AppServer.ok("doings", AppServer.page(history(u -> p.integer("a") > 0 && ((Integer) u.get("storeId")) == p.integer("a")), p.integer("c"), p.integer("d"))));
		server.on("40009", p -> AppServer.ok("staffs", staffOf(p.str("a") != null ? p.integer("a") : storeOf(p.integer("b")))));
		server.on("800309", p -> collect(p.integer("a"), p.integer("b"), p.str("c")));
		server.on("800310", p -> AppServer.ok("agrees", collectedBy(p.integer("a"))));
		seed();
	}

	/** Keeps a service (the keys of a ServiceEntity), giving it a new pid and the keys it lacks; returns it. */
	public synchronized Map<String, Object> add(Map<String, Object> item) {
		Integer id = nextPid++;
		item.put("pid", id);
		Map<String, Object> owner = item.get("uid") == null ? null : server.users.get(((Number) item.get("uid")).intValue());
		if (owner != null) {
			item.putIfAbsent("username", owner.get("username"));
		}
		item.putIfAbsent("price", 0.0);
		item.putIfAbsent("priceUnit", "次");
		item.putIfAbsent("imgs", new ArrayList<String>());
		item.putIfAbsent("addressList", new ArrayList<Object>());
		item.putIfAbsent("serverTime", new ArrayList<Object>());
		item.putIfAbsent("description", "");
		item.putIfAbsent("description2", "");
		item.putIfAbsent("tradeWay", 1);
		item.putIfAbsent("status", 1);
		item.putIfAbsent("storeCount", -1);
		for (String k : new String[] { "readCount", "collectCount", "commentCount", "buyCount" }) {
			item.putIfAbsent(k, 0);
		}
		item.putIfAbsent("createTime", System.currentTimeMillis());
		byPid.put(id, item);
		return item;
	}

	/** Adds a comment by a user to a service (pid), an event (acid) or a show (dreamid); returns it. */
	public synchronized Map<String, Object> comment(String type, int id, int authorUid, String text) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("author", server.users.get(authorUid).get("username"));
		c.put("authorid", authorUid);
		c.put("comment", text);
		c.put("commenttime", System.currentTimeMillis() / 1000);
		c.put("from_id", id);
		c.put("replys", new ArrayList<Object>());
		comments.computeIfAbsent(type + ":" + id, k -> new ArrayList<Map<String, Object>>()).add(c);
		if ("pid".equals(type) && byPid.containsKey(id)) {
			count(byPid.get(id), "commentCount", 1);
		}
		return c;
	}

	/** Adds a reply by a user to a comment, addressed to a user name; returns the reply. */
	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> reply(Map<String, Object> comment, int fromUid, String toUsername, String content) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("content", content);
		r.put("createtime", System.currentTimeMillis() / 1000);
		r.put("from_username", server.users.get(fromUid).get("username"));
		r.put("fromid", fromUid);
		r.put("to_username", toUsername);
		((List<Object>) comment.get("replys")).add(r);
		return r;
	}

	/** Adds a buyer's evaluation of a service (weights 1 to 5, hided 1 = anonymous); returns it. */
	public synchronized Map<String, Object> evaluate(int pid, int buyUid, float w1, float w2, float w3, String words, int hided) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("buyEvalId", nextId++);
		e.put("buyOrderId", "");
		e.put("buyEvalWeight1", w1);
		e.put("buyEvalWeight2", w2);
		e.put("buyEvalWeight3", w3);
		e.put("buyEvalWeight", (w1 + w2 + w3) / 3);
		e.put("buyUsername", server.users.get(buyUid).get("username"));
		e.put("createTime", System.currentTimeMillis());
		e.put("sellUid", byPid.get(pid).get("uid"));
		e.put("isHided", hided);
		e.put("buyUid", buyUid);
		e.put("buyEvalWords", words == null ? "" : words);
		evaluations.computeIfAbsent(pid, k -> new ArrayList<Map<String, Object>>()).add(e);
		return e;
	}

	/** Adds a staff member (a user) to a store; returns the WorkerEntity object. */
	public synchronized Map<String, Object> addStaff(int storeId, int uid, String job) {
		Map<String, Object> w = new LinkedHashMap<String, Object>();
		w.put("staffId", uid);
		w.put("storeId", storeId);
		w.put("username", server.users.get(uid).get("username"));
		w.put("job", job);
		for (String k : new String[] { "evalWeight", "offerMoney", "orderCount", "waitingCount" }) {
			w.put(k, 0);
		}
		staff.computeIfAbsent(storeId, k -> new ArrayList<Map<String, Object>>()).add(w);
		return w;
	}

	/** The services of a kind, newest first; in a city when one is given (main or other address), matching a keyword when given. */
	@SuppressWarnings("unchecked")
	private synchronized List<Map<String, Object>> list(int partNum, String city, String key) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : byPid.values()) {
			if (!(s.get("partNum") instanceof Number) || ((Number) s.get("partNum")).intValue() != partNum) {
				continue;
			}
			if (city != null && city.length() > 0) {
				boolean in = city.equals(s.get("address2"));
				for (Object a : (List<Object>) s.get("addressList")) {
					in = in || (a instanceof Map && city.equals(((Map<String, Object>) a).get("address2")));
				}
				if (!in) {
					continue;
				}
			}
			if (key != null && !(contains(s.get("pname"), key) || contains(s.get("description2"), key) || contains(s.get("catname"), key))) {
				continue;
			}
			// Inserting at the front reverses byPid's insertion order, so the service with the
			// highest pid comes first.
			out.add(0, s);
		}
		return out;
	}

	private static boolean contains(Object text, String key) {
		return text != null && text.toString().contains(key);
	}

	private synchronized Object search(int partNum, String key, int page, int size) {
		if (AppServer.blank(key)) {
			return AppServer.fail(0, "请输入搜索内容");
		}
		key = key.trim();
		searched(partNum, key);
		return AppServer.ok("products", AppServer.page(list(partNum, null, key), page, size));
	}

	/** Counts a search for the key among the kind's keywords, adding the key at its first search. */
	synchronized void searched(int partNum, String key) {
		Map<String, Object> found = null;
		for (Map<String, Object> k : keywords) {
			if (key.equals(k.get("keywords")) && ((Number) k.get("partNum")).intValue() == partNum) {
				found = k;
			}
		}
		if (found == null) {
			found = keyword(partNum, key, 0);
		}
		count(found, "searchCount", 1);
	}

	private Map<String, Object> keyword(int partNum, String key, int count) {
		Map<String, Object> k = new LinkedHashMap<String, Object>();
		k.put("keyid", nextId++);
		k.put("keywords", key);
		k.put("partNum", partNum);
		k.put("searchCount", count);
		keywords.add(k);
		return k;
	}

	/** The ten keywords of a kind searched most. */
	synchronized List<Map<String, Object>> keywordsOf(int partNum) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> k : keywords) {
			if (((Number) k.get("partNum")).intValue() == partNum) {
				out.add(k);
			}
		}
		out.sort(Comparator.comparingInt((Map<String, Object> k) -> ((Number) k.get("searchCount")).intValue()).reversed());
		return AppServer.page(out, 1, 10);
	}

	private synchronized Object detail(int pid) {
		Map<String, Object> s = byPid.get(pid);
		if (s == null) {
			return AppServer.fail(0, "该服务不存在");
		}
		count(s, "readCount", 1);
		Map<String, Object> m = AppServer.ok();
		m.putAll(s);
		return m;
	}

	private synchronized List<Map<String, Object>> commentsOf(String type, int id) {
		List<Map<String, Object>> c = comments.get(type + ":" + id);
		return c == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(c);
	}

	private synchronized Object evaluationsOf(int pid) {
		if (!byPid.containsKey(pid)) {
			return AppServer.fail(0, "该服务不存在");
		}
		List<Map<String, Object>> e = evaluations.get(pid);
		return AppServer.ok("evaluates", e == null ? new ArrayList<Object>() : e);
	}

	private Object userInfo(int uid) {
		Map<String, Object> u = server.users.get(uid);
		return u == null ? AppServer.fail(0, "该用户不存在") : server.users.answer(u);
	}

	/** The doings (HistoryEntity objects) of the users that match: their services and events, newest first. */
	private synchronized List<Map<String, Object>> history(Predicate<Map<String, Object>> of) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : byPid.values()) {
			Map<String, Object> u = s.get("uid") == null ? null : server.users.get(((Number) s.get("uid")).intValue());
			if (u == null || !of.test(u)) {
				continue;
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("doid", s.get("pid"));
			d.put("fromType", "pid");
			d.put("time", s.get("createTime"));
			d.put("createTime", s.get("createTime"));
			for (String k : new String[] { "pname", "description2", "priceUnit", "readCount", "buyCount", "imgs" }) {
				d.put(k, s.get(k));
			}
			d.put("price", ((Number) s.get("price")).intValue());
			out.add(0, d);
		}
		for (Map<String, Object> e : server.events.byAcid.values()) {
			Map<String, Object> u = e.get("uid") == null ? null : server.users.get(((Number) e.get("uid")).intValue());
			if (u == null || !of.test(u)) {
				continue;
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			// Event times are kept in seconds; multiplying by 1000 puts them in the same
			// milliseconds as a service's createTime, so the sort by "time" below can mix both
			// kinds.
			long begin = Long.parseLong(e.get("activebegintime").toString()) * 1000;
			d.put("doid", e.get("acid"));
			d.put("fromType", "acid");
			d.put("time", begin);
			d.put("acCreateTime", begin);
			d.put("acname", e.get("acname"));
			d.put("activebegintime", begin);
			d.put("activeendtime", Long.parseLong(e.get("activeendtime").toString()) * 1000);
			d.put("acAddress1", e.get("address1"));
			d.put("acAddress2", e.get("address2"));
			d.put("acAddress3", e.get("address3"));
			d.put("acAddressDetail", e.get("addressDetail"));
			d.put("acPaycat", e.get("paycat"));
			d.put("acPrice", e.get("price") == null ? 0 : ((Number) e.get("price")).intValue());
			d.put("acReadCount", e.get("readcount"));
			out.add(0, d);
		}
		out.sort(Comparator.comparingLong((Map<String, Object> d) -> ((Number) d.get("time")).longValue()).reversed());
		for (Map<String, Object> d : out) {
			d.remove("time");
		}
		return out;
	}

	private int storeOf(int uid) {
		Map<String, Object> u = server.users.get(uid);
		return u == null ? 0 : (Integer) u.get("storeId");
	}

	private synchronized List<Map<String, Object>> staffOf(int storeId) {
		List<Map<String, Object>> s = staff.get(storeId);
		return s == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(s);
	}

	/** Collects a service or an event for a user, or takes it back when it was collected. */
	private synchronized Object collect(int uid, int fromid, String type) {
		if (server.users.get(uid) == null) {
			return AppServer.fail(0, "请先登录");
		}
		Map<String, Object> target = "pid".equals(type) ? byPid.get(fromid) : "acid".equals(type) ? server.events.byAcid.get(fromid) : null;
		if (target == null) {
			return AppServer.fail(0, "收藏的对象不存在");
		}
		Map<String, Long> mine = collected.computeIfAbsent(uid, k -> new LinkedHashMap<String, Long>());
		// The removal tells the state: null means the item was not collected, so it is collected
		// now and its counter goes up by one (collectCount for a service, agreecount for an
		// event); otherwise it has just been taken back and the counter goes down by one.
		boolean agree = mine.remove(type + ":" + fromid) == null;
		if (agree) {
			mine.put(type + ":" + fromid, System.currentTimeMillis());
		}
		int n = count(target, "pid".equals(type) ? "collectCount" : "agreecount", agree ? 1 : -1);
		return AppServer.ok("agree", agree ? 1 : 0, "count", n);
	}

	private synchronized List<Map<String, Object>> collectedBy(int uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String k : collected.getOrDefault(uid, Collections.<String, Long>emptyMap()).keySet()) {
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			a.put("fromid", Integer.parseInt(k.substring(k.indexOf(':') + 1)));
			a.put("fromidtype", k.substring(0, k.indexOf(':')));
			out.add(a);
		}
		return out;
	}

	private static int count(Map<String, Object> m, String key, int by) {
		int n = (m.get(key) == null ? 0 : ((Number) m.get(key)).intValue()) + by;
		m.put(key, n);
		return n;
	}

	/** The seed's "services": an owner, services, search keywords and comments that exist before anyone acts. */
	@SuppressWarnings("unchecked")
	private void seed() {
		if (!server.seed.has("services")) {
			return;
		}
		JsonObject seed = server.seed.getAsJsonObject("services");
		JsonObject o = seed.getAsJsonObject("owner");
		int uid = (Integer) server.users.add(o.get("phone").getAsString(), o.get("password").getAsString(), o.get("username").getAsString()).get("uid");
		Gson gson = new Gson();
		for (JsonElement e : seed.getAsJsonArray("items")) {
			Map<String, Object> s = gson.fromJson(e, LinkedHashMap.class);
			s.put("uid", uid);
			s.put("partNum", ((Number) s.get("partNum")).intValue());
			s.put("tradeWay", ((Number) s.get("tradeWay")).intValue());
			add(s);
			if (s.containsKey("comment")) {
				comment("pid", (Integer) s.get("pid"), uid, (String) s.remove("comment"));
			}
		}
		for (JsonElement e : seed.getAsJsonArray("keywords")) {
			JsonObject k = e.getAsJsonObject();
			keyword(k.get("partNum").getAsInt(), k.get("keywords").getAsString(), k.get("searchCount").getAsInt());
		}
	}
}
