/*
 * Answers the account request codes of the replacement backend: the constructor registers one
 * handler per code with server.on, each reads its parameters by letter keys and returns an
 * AppServer.ok or AppServer.fail answer. The phone flows chain through shared maps: sendCode
 * stores a code under a random identifier, verify records the phone as verified, and regist or
 * setPassword then consume that record once. A store submission is accepted only after the person
 * status has reached verified, which no handler here sets. Uploaded images go into server.files,
 * and their URLs are returned.
 */
package com.pelvenor.server;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Replacement backend: SMS codes, registration, passwords, feedback, the app version, identification
 * (states kept in the user's personStatus/storeStatus: 0 none, 2 pending, 1 verified) and image uploads.
 */
public class Accounts {

	/**
	 * Ten minutes in milliseconds; it limits both the age of a code at verify and the age of a
	 * verified record at takeVerified.
	 */
	private static final long CODE_LIFE = 10 * 60 * 1000L;

	private final AppServer server;
	private final Random random = new Random();
	/** The last SMS code sent to each phone (SMS is outside: the server prints it). */
	public final Map<String, String> lastCode = new HashMap<String, String>();
	/** Codes by identifier: {phone, code, time sent}. */
	private final Map<String, Object[]> codes = new HashMap<String, Object[]>();
	/** When each phone last passed a code check; registration and password reset need one. */
	private final Map<String, Long> verified = new HashMap<String, Long>();
	/** Inviter's uid by new user's uid. */
	public final Map<Integer, Integer> invitedBy = new HashMap<Integer, Integer>();
	/** Feedback: uid, content, version. */
	public final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	/** Personal and store verification submissions by uid. */
	public final Map<Integer, Map<String, Object>> persons = new HashMap<Integer, Map<String, Object>>();
	public final Map<Integer, Map<String, Object>> stores = new HashMap<Integer, Map<String, Object>>();
	/** The version offered by the update check (seed "accounts.version"). */
	public final Map<String, Object> version = new LinkedHashMap<String, Object>();
	/**
	 * Image path counter, starting at 1 and only rising, so each uploaded file gets a fresh path.
	 */
	private int nextImg = 1;

	/**
	 * Gson reads JSON numbers into an untyped Map as Double, so versionCode is turned back into an
	 * int, for example 12.0 becomes 12. Without an accounts seed the map stays empty and the 90002
	 * answer carries nulls.
	 */
	@SuppressWarnings("unchecked")
	Accounts(AppServer server) {
		this.server = server;
		if (server.seed.has("accounts")) {
			version.putAll(new Gson().fromJson(server.seed.getAsJsonObject("accounts").get("version"), Map.class));
			version.put("versionCode", ((Number) version.get("versionCode")).intValue());
		}
		server.pages.put("article.jsp", "用户协议");
		server.pages.put("play.jsp", "玩法说明");
		server.pages.put("level.jsp", "等级说明");
		server.pages.put("score.jsp", "趴币说明");
		server.pages.put("payrule.jsp", "新芽活动说明");
		// For 800201, b of 0 requires a new phone and any other value accepts either; 800202
		// requires a registered phone.
		server.on("800201", p -> sendCode(p.str("a"), p.integer("b") == 0 ? 0 : 1));
		server.on("800202", p -> sendCode(p.str("a"), -1));
		server.on("100051", p -> verify(p.str("a"), p.str("b"), p.str("c")));
		server.on("800203", this::regist);
		server.on("800204", p -> setPassword(p.str("a"), p.str("b")));
		server.on("800205", p -> changePassword(p.str("a"), p.str("b"), p.str("c")));
		server.on("800206", this::feedback);
		server.on("800207", p -> identifyStatus(p.integer("a"), p.str("b")));
		server.on("800208", this::upload);
		server.on("800209", p -> nickname(p.integer("a"), p.str("b")));
		server.on("800210", this::identifyPerson);
		server.on("800211", this::identifyStore);
		server.on("90002", p -> AppServer.ok("versionCode", version.get("versionCode"), "versionName",
				version.get("versionName"), "url", version.get("url"), "note", version.get("note")));
	}

	/**
	 * Exactly eleven digits with a leading 1: 13800000000 passes, while 23800000000, the ten-digit
	 * 1380000000 and null fail.
	 */
	static boolean validPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** mustExist: 0 the phone must be new (registration), -1 it must be registered, 1 either. */
	private synchronized Object sendCode(String phone, int mustExist) {
		if (!validPhone(phone)) {
			return AppServer.fail(101, "手机号码格式错误");
		}
		// The format is checked first, so a malformed number fails with 101 whether or not it is
		// registered.
		boolean exists = server.users.byPhone(phone) != null;
		if (mustExist == 0 && exists) {
			return AppServer.fail(-1, "手机号码已注册");
		}
		if (mustExist == -1 && !exists) {
			return AppServer.fail(-1, "userphone is error!");
		}
		// Six digits padded with zeros, so 4217 becomes 004217; the client must send the hex
		// identifier back together with the code.
		String code = String.format("%06d", random.nextInt(1000000));
		String identifier = Long.toHexString(random.nextLong());
		codes.put(identifier, new Object[] { phone, code, System.currentTimeMillis() });
		// lastCode keeps only the newest code per phone, while codes gains a new entry for every
		// send.
		lastCode.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return AppServer.ok("identifier", identifier);
	}

	/**
	 * A wrong identifier, phone or code fails with 0 before the age is looked at, so expiry is
	 * only reported when all three match. On success the time is recorded for takeVerified.
	 */
	private synchronized Object verify(String phone, String identifier, String code) {
		Object[] c = codes.get(identifier);
		if (c == null || !c[0].equals(phone) || !c[1].equals(code)) {
			return AppServer.fail(0, "验证码错误");
		}
		if (System.currentTimeMillis() - (Long) c[2] > CODE_LIFE) {
			return AppServer.fail(-1, "验证码过期");
		}
		verified.put(phone, System.currentTimeMillis());
		return AppServer.ok();
	}

	/**
	 * Removes the record even when it is stale, so one verify allows one registration or reset.
	 * Example: verify at t and regist at t plus 11 minutes fails, and a new verify is needed.
	 */
	private synchronized boolean takeVerified(String phone) {
		Long t = verified.remove(phone);
		return t != null && System.currentTimeMillis() - t <= CODE_LIFE;
	}

	/**
	 * The checks run in order: format, phone free, invite, verified record. The record is consumed
	 * only after the earlier checks pass, so a bad invite leaves it for a retry.
	 */
	private synchronized Object regist(AppServer.Params p) {
		String phone = p.str("a");
		if (!validPhone(phone)) {
			return AppServer.fail(101, "手机号码格式错误");
		}
		if (server.users.byPhone(phone) != null) {
			return AppServer.fail(-1, "手机号码已注册");
		}
		String invite = p.str("e");
		Map<String, Object> inviter = null;
		if (invite != null && invite.length() > 0) {
			inviter = server.users.byPhone(invite);
			// Only when no user has that phone is the invite tried as a uid; at most nine digits
			// always fits in an int.
			if (inviter == null && invite.matches("\\d{1,9}")) {
				inviter = server.users.get(Integer.parseInt(invite));
			}
			if (inviter == null) {
				return AppServer.fail(102, "邀请码无效");
			}
		}
		if (!takeVerified(phone)) {
			return AppServer.fail(0, "请先验证手机号");
		}
		Map<String, Object> u = server.users.add(phone, p.str("b"), p.str("c"));
		if (inviter != null) {
			invitedBy.put((Integer) u.get("uid"), (Integer) inviter.get("uid"));
		}
		// The answer is users.answer's map for the new user, with isRegist set to 1.
		Map<String, Object> m = server.users.answer(u);
		m.put("isRegist", 1);
		return m;
	}

	private synchronized Object setPassword(String phone, String pwd) {
		Map<String, Object> u = phone == null ? null : server.users.byPhone(phone);
		if (u == null) {
			return AppServer.fail(-1, "userphone is error!");
		}
		// takeVerified is only reached for a non-empty password, so an empty one fails without
		// using up the verified record.
		if (pwd == null || pwd.length() == 0 || !takeVerified(phone)) {
			return AppServer.fail(0, "请先验证手机号");
		}
		server.users.passwords.put((Integer) u.get("uid"), Users.hashed(pwd));
		return AppServer.ok();
	}

	/**
	 * Needs the old password instead of a verified phone; a null or unknown mobile fails with 101.
	 */
	private Object changePassword(String mobile, String oldPwd, String newPwd) {
		Map<String, Object> u = mobile == null ? null : server.users.byPhone(mobile);
		if (u == null) {
			return AppServer.fail(101, "该手机号尚未注册");
		}
		int uid = (Integer) u.get("uid");
		if (!server.users.checkPassword(uid, oldPwd)) {
			return AppServer.fail(0, "原密码错误");
		}
		server.users.passwords.put(uid, Users.hashed(newPwd));
		return AppServer.ok();
	}

	/**
	 * The user must exist and the content must not be blank; the version may be null. Entries are
	 * appended in arrival order.
	 */
	private synchronized Object feedback(AppServer.Params p) {
		if (server.users.get(p.integer("a")) == null) {
			return AppServer.fail(0, "用户不存在");
		}
		if (AppServer.blank(p.str("b"))) {
			return AppServer.fail(0, "反馈内容不能为空");
		}
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("uid", p.integer("a"));
		f.put("content", p.str("b"));
		f.put("version", p.str("c"));
		feedback.add(f);
		return AppServer.ok();
	}

	private Object identifyStatus(int uid, String kind) {
		Map<String, Object> u = server.users.get(uid);
		if (u == null) {
			return AppServer.fail(0, "用户不存在");
		}
		// A kind of store reads storeStatus; any other kind, null included, reads personStatus.
		return AppServer.ok("status", u.get("store".equals(kind) ? "storeStatus" : "personStatus"));
	}

	private Object nickname(int uid, String name) {
		Map<String, Object> u = server.users.get(uid);
		// An unknown uid gets the same failure as a blank name; the name is trimmed both where it
		// is stored and in the answer.
		if (u == null || AppServer.blank(name)) {
			return AppServer.fail(0, "昵称不能为空");
		}
		u.put("username", name.trim());
		return AppServer.ok("username", name.trim());
	}

	/** Fills the submission from the parameters, failing with the first missing one's message. */
	private static Object form(AppServer.Params p, Map<String, Object> into, String... keyParamMessage) {
		// Arguments come in triples of stored key, parameter letter and failure message: realname,
		// b stores p.str("b") trimmed under realname. The result is null when all parameters are
		// present, otherwise the fail answer for the first blank one.
		for (int i = 0; i < keyParamMessage.length; i += 3) {
			String v = p.str(keyParamMessage[i + 1]);
			if (AppServer.blank(v)) {
				return AppServer.fail(0, keyParamMessage[i + 2]);
			}
			into.put(keyParamMessage[i], v.trim());
		}
		return null;
	}

	private synchronized Object identifyPerson(AppServer.Params p) {
		Map<String, Object> u = server.users.get(p.integer("a"));
		if (u == null) {
			return AppServer.fail(0, "用户不存在");
		}
		// Only status 0 may submit; pending (2) and verified (1) are refused with 101.
		if (((Number) u.get("personStatus")).intValue() != 0) {
			return AppServer.fail(101, "已实名认证或正在审核");
		}
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		Object err = form(p, f, "realname", "b", "请输入真实姓名", "idno", "c", "请输入身份证号", "frontimg", "d",
				"请上传身份证正面照", "backimg", "e", "请上传身份证背面照", "realimg", "f", "请上传手持身份证照");
		if (err != null) {
			return err;
		}
		// Fifteen digits, or seventeen followed by a digit, X or x; 12345678901234567X passes.
		if (!((String) f.get("idno")).matches("\\d{15}|\\d{17}[\\dXx]")) {
			return AppServer.fail(0, "身份证号格式错误");
		}
		// Replaces any earlier submission for this uid and marks the person status as pending.
		persons.put(p.integer("a"), f);
		u.put("personStatus", 2);
		return AppServer.ok();
	}

	private synchronized Object identifyStore(AppServer.Params p) {
		int uid = p.integer("a");
		Map<String, Object> u = server.users.get(uid);
		if (u == null) {
			return AppServer.fail(0, "用户不存在");
		}
		// Requires a verified person status and a store status of 0.
		if (((Number) u.get("personStatus")).intValue() != 1) {
			return AppServer.fail(0, "尚未实名认证通过");
		}
		if (((Number) u.get("storeStatus")).intValue() != 0) {
			return AppServer.fail(101, "已店铺认证或正在审核");
		}
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		Object err = form(p, f, "sname", "b", "请输入店铺名称", "address1", "c", "请选择店铺地址", "address2", "d",
				"请选择店铺地址", "address3", "e", "请选择店铺地址", "addressDetail", "f", "请输入详细地址", "licenceimg", "g",
				"请上传营业执照", "authornoimg", "h", "请上传法人身份证照");
		if (err != null) {
			return err;
		}
		// The kept person submission supplies the real name and id number; without one, the
		// username and an empty id are used.
		Map<String, Object> person = persons.get(uid);
		f.put("authorname", person == null ? u.get("username") : person.get("realname"));
		f.put("authorid", person == null ? "" : person.get("idno"));
		f.put("managerName", u.get("username"));
		// Seconds since the epoch, unlike the millisecond times used for codes.
		f.put("updatetime", System.currentTimeMillis() / 1000);
		stores.put(uid, f);
		u.put("storeStatus", 2);
		return AppServer.ok();
	}

	/** multipart/form-data: form fields go to the parameters, each file is kept and its URL returned. */
	private synchronized Object upload(AppServer.Params p) {
		String type = p.contentType == null ? "" : p.contentType;
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return AppServer.fail(0, "上传失败");
		}
		// For a content type of multipart/form-data; boundary="xyz" the delimiter is --xyz, with
		// the quotes removed.
		String boundary = "--" + type.substring(b + 9).replace("\"", "");
		// ISO-8859-1 keeps one char per byte, so the file bytes come back unchanged
		String body = new String(p.body, StandardCharsets.ISO_8859_1);
		List<String> urls = new ArrayList<String>();
		for (String part : body.split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			// A piece counts as a part only if it has a header block that ends in a blank line and
			// itself ends in CRLF; the empty preamble and the closing -- piece are skipped.
			if (h < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String head = part.substring(0, h);
			// Drops the CRLF that comes before the next delimiter.
			String data = part.substring(h + 4, part.length() - 2);
			// A file header also contains name=", so filename must be tested first.
			if (head.contains("filename=\"")) {
				String name = head.substring(head.indexOf("filename=\"") + 10);
				name = name.substring(0, name.indexOf('"'));
				String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
				// With nextImg at 3, photo.jpg is stored as /pinpaV3/img/3.jpg; a name without a
				// dot gets no extension.
				String path = "/pinpaV3/img/" + (nextImg++) + ext;
				server.files.put(path, data.getBytes(StandardCharsets.ISO_8859_1));
				urls.add("http://api.app.example" + path);
			} else if (head.contains("name=\"")) {
				String name = head.substring(head.indexOf("name=\"") + 6);
				// Form fields are decoded back to UTF-8 and added to the parameters.
				p.map.put(name.substring(0, name.indexOf('"')),
						new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		// The uid a arrives as a form field in the body, so it can only be checked after parsing.
		if (server.users.get(p.integer("a")) == null) {
			return AppServer.fail(0, "用户不存在");
		}
		if (urls.isEmpty()) {
			return AppServer.fail(0, "没有图片");
		}
		// Several files give their URLs joined with commas in one imgsrc string.
		return AppServer.ok("imgsrc", String.join(",", urls));
	}
}
