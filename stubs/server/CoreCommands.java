package server;

import static server.Server.err;
import static server.Server.ok;
import static server.Server.page;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Backend stand-in, core commands: accounts (register; login by an SMS code issued after an
 * image captcha, by the saved rapid code, or by a third-party identity; bindings), profiles,
 * uploads, follows and the unread counts. Records: "user" ("password" is the chat id; "secret"
 * the registered password), "code" (captcha and SMS codes), "bind" (third-party identities),
 * "follow" (isvalid 1 = not yet seen by the followed user), "notice" (unread messages of a user,
 * "accountId", counted per "box": attention, MOMENTS, PARTNER, Invite; "fromId" the sender),
 * "photo" (album, "accountId", "photoSrc") and "file". Records owned by a user name it in
 * "accountId"; feature files embed users with account() and add their post kinds to POSTS.
 */
public class CoreCommands {
	/** Kinds of records that count as a user's posts (psmcount), the author in "accountId". */
	public static final Set<String> POSTS = new HashSet<>();
	static final String[] PLATFORMS = {"SinaWeibo", "TencentWeibo", "QQ", "Wechat"};
	static final Set<String> PROFILE = Set.of(("personPic personPic1 backgroundPic degree birthday professional"
			+ " livetype triptype maritalstatus smoke drink income high weight interest qianming nickname sex address"
			+ " constellation blood somatotype hairstyle attractiveposition oppositsextype hopefind place ages incomes"
			+ " highs expectdegree phone qq weixin nxdb").split(" "));
	private static final String[] GLYPHS = {"111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111"};
	private static final Random RND = new Random();
	/** The user of the latest login: the old commands that name no user answer for them. */
	static String session = "";
	private final Store db;

	CoreCommands(Server s) {
		db = s.store;
		s.on("mobile/account/LoginImg", this::captcha);
		s.on("mobile/account/phoneLoginCode", this::sendCode);
		s.on("mobile/account/phone", this::phoneLogin);
		s.on("mobile/account/phoneRapid", this::rapidLogin);
		s.on("mobile/account/phonelogin", this::bindPhoneLogin);
		s.on("mobile/account/open", this::open);
		s.on("mobile/account/regist", this::register);
		s.on("mobile/account/logout", this::logout);
		s.on("mobile/account/bind", this::bind);
		s.on("mobile/account/bind/check", this::bindCheck);
		s.on("mobile/account/bind/delete", this::unbind);
		s.on("mobile/account/mobilephone/checkBind/*", this::mobileCheck);
		s.on("mobile/account/mobilephone/bind/*", this::mobileBind);
		s.on("mobile/account/item/userinfo", this::userinfo);
		s.on("account/detail/updatesave", this::saveDetail);
		s.on("mobile/account/userinfo/personPic1/add", this::encounterPic);
		s.on("mobile/account/updateNickname", this::updateNickname);
		s.on("UpdateUser", this::updateUser);
		s.on("psm/pic/upload/file", this::upload);
		s.on("mobile/account/attention/add", this::follow);
		s.on("mobile/account/attention/delete", this::unfollow);
		s.on("mobile/attention/list", this::following);
		s.on("mobile/attentioned/list", this::followers);
		s.on("mobile/valide/attentioned/count", this::newFollowers);
		s.on("mobile/valide/attentioned/status", this::followerSeen);
		s.on("mobile/xiaoxi/listcount/*", this::unreadCounts);
		s.on("moments/last/reply", this::lastReply);
	}

	/** A user as the app reads an account: the record without mobile and secrets, with age and islimited. */
	public static Rec account(Rec u) {
		Rec a = new Rec(u);
		a.remove("mobile");
		a.remove("secret");
		a.remove("rapidCode");
		int age = 0;
		try {
			age = Math.max(0, Period.between(LocalDate.parse(u.str("birthday")), LocalDate.now()).getYears());
		} catch (DateTimeParseException e) {
		}
		return a.set("age", age).set("islimited", u.str("personPic1").isEmpty() ? 0 : 1);
	}

	Rec user(String id) {
		return db.get("user", id);
	}

	Rec newUser(Rec fields) {
		Rec u = Rec.of("username", "", "nickname", "", "mobile", "", "email", "", "sex", "", "birthday", "",
				"personPic", "", "personPic1", "", "backgroundPic", "", "qianming", "", "address", "",
				"shengjifen", 0, "yongjifen", 0, "zongjifen", 0, "percent", "0", "isguide", 0, "longinfo", 0);
		u.putAll(fields);
		long id = db.add("user", u).num("id");
		if (u.str("username").isEmpty()) u.put("username", "u" + id);
		if (u.str("nickname").isEmpty()) u.put("nickname", "用户" + id);
		return u.set("password", "hx" + id).set("yqcode", String.valueOf(100000 + id));
	}

	/** The login answer that UserInfo.checkLoginResult reads; each login issues a new rapid code. */
	Rec login(Rec u) {
		String id = session = u.str("id");
		u.put("rapidCode", UUID.randomUUID().toString().replace("-", ""));
		Rec d = account(u).set("mobile", u.str("mobile")).set("rapidCode", u.str("rapidCode"))
				.set("weiboaccount", bound(u, "SinaWeibo")).set("tencentWeibo", bound(u, "TencentWeibo"))
				.set("qqaccount", bound(u, "QQ")).set("weixinaccount", bound(u, "Wechat"))
				.set("isbinding", u.str("mobile").isEmpty() ? 0 : 1)
				.set("fircount", db.count("follow", "ownerId", id)).set("owncount", db.count("follow", "friendId", id));
		int posts = 0;
		for (String kind : POSTS) posts += db.count(kind, "accountId", id);
		return ok("登录成功", d.set("psmcount", posts));
	}

	/** The nickname of the user's identity on a platform, "" when none is bound. */
	String bound(Rec u, String type) {
		Rec b = db.first("bind", "accountId", u.get("id"), "type", type);
		return b == null ? "" : b.str("nickname");
	}

	Rec platformUser(String type, String openId) {
		Rec b = openId.isEmpty() ? null : db.first("bind", "type", type, "openId", openId);
		return b == null ? null : user(b.str("accountId"));
	}

	static String digits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) s.append(RND.nextInt(10));
		return s.toString();
	}

	boolean smsValid(String mobile, String code) {
		return !code.isEmpty() && db.count("code", "mobile", mobile, "type", "sms", "code", code) > 0;
	}

	Object captcha(Req r) throws IOException {
		String mobile = r.get("mobile");
		if (!mobile.matches("1\\d{10}")) return err(10002, "请输入正确手机号！");
		db.remove("code", "mobile", mobile, "type", "img");
		String code = digits(4);
		long id = db.add("code", Rec.of("mobile", mobile, "type", "img", "code", code)).num("id");
		int k = 6, w = 1 + 4 * code.length();
		BufferedImage img = new BufferedImage(w * k, 7 * k, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w * k; x++)
			for (int y = 0; y < 7 * k; y++) {
				int cx = x / k - 1, gx = cx % 4, gy = y / k - 1;
				boolean ink = cx >= 0 && gx < 3 && gy >= 0 && gy < 5
						&& GLYPHS[code.charAt(cx / 4) - '0'].charAt(gy * 3 + gx) == '1';
				img.setRGB(x, y, ink ? 0x1E3A8A : 0xF2F2F2);
			}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		String path = "/captcha/" + id + ".png";
		db.add("file", Rec.of("path", path, "type", "image/png", "data", png.toByteArray()));
		return ok(r.root + path);
	}

	/** Checks the captcha and "sends" the SMS code: it is kept in the records and printed. */
	Object sendCode(Req r) {
		String mobile = r.get("mobile");
		if (r.get("Imgcode").isEmpty() || db.remove("code", "mobile", mobile, "type", "img", "code", r.get("Imgcode")) == 0)
			return err(10003, "图形验证码错误");
		db.remove("code", "mobile", mobile, "type", "sms");
		String code = digits(6);
		db.add("code", Rec.of("mobile", mobile, "type", "sms", "code", code));
		System.out.println("SMS code for " + mobile + ": " + code);
		return ok("验证码已发送", null);
	}

	/** Login by SMS code; the first login of a number creates its account. */
	Object phoneLogin(Req r) {
		String mobile = r.get("mobile");
		if (!smsValid(mobile, r.get("code"))) return err(10004, "验证码错误");
		db.remove("code", "mobile", mobile, "type", "sms");
		Rec u = db.first("user", "mobile", mobile);
		return login(u != null ? u : newUser(Rec.of("mobile", mobile, "username", mobile, "longinfo", 1)));
	}

	Object rapidLogin(Req r) {
		String code = r.get("code");
		Rec u = code.isEmpty() ? null : db.first("user", "mobile", r.get("mobile"), "rapidCode", code);
		return u == null ? err(10004, "登录已失效，请重新登录") : login(u);
	}

	/** Binds a number to the account of a third-party identity (after "open" answered it without one). */
	Object bindPhoneLogin(Req r) {
		String mobile = r.get("mobile");
		if (!smsValid(mobile, r.get("code"))) return err(10004, "验证码错误");
		Rec u = platformUser(r.get("sanfangtype"), r.get("sanfangid"));
		if (u == null) return err(10007, "请先注册");
		Rec other = db.first("user", "mobile", mobile);
		if (other != null && other != u) return ok("该手机号已被绑定", Rec.of("isbinding", 1));
		db.remove("code", "mobile", mobile, "type", "sms");
		u.put("mobile", mobile);
		Rec answer = login(u);
		((Rec) answer.get("data")).put("isbinding", 0); // here 1 would say the number is another account's
		return answer;
	}

	/** Third-party login: a new identity gets an account, except weibo ones, which must register. */
	Object open(Req r) {
		String type = r.get("type"), openId = r.get("openId"), g = r.get("gender");
		if (openId.isEmpty()) return err(10108, "帐号或密码错误");
		Rec u = platformUser(type, openId);
		if (u == null && type.endsWith("Weibo")) return err(10007, "微博用户请先注册");
		if (u == null) {
			u = newUser(Rec.of("nickname", r.get("nickname"), "personPic", r.get("personPic"),
					"sex", g.equals("m") ? "男" : g.equals("f") ? "女" : ""));
			db.add("bind", Rec.of("accountId", u.get("id"), "type", type, "openId", openId, "nickname", r.get("nickname")));
		}
		return login(u);
	}

	Object register(Req r) {
		String username = r.get("username");
		if (username.isEmpty() || r.get("nickname").isEmpty() || r.get("password").isEmpty())
			return err(10002, "请填写帐号、昵称和密码");
		if (db.first("user", "username", username) != null) return err(10005, "该帐号已注册");
		return login(newUser(Rec.of("username", username, "email", username, "nickname", r.get("nickname"),
				"secret", r.get("password")))).set("errmsg", "注册成功");
	}

	Object logout(Req r) {
		Rec u = user(r.get("id"));
		if (u != null) u.put("rapidCode", "");
		return ok("已退出", null);
	}

	Object bind(Req r) {
		String type = r.get("sanfangtype"), openId = r.get("sanfangid");
		Rec u = r.get("username").isEmpty() ? null : db.first("user", "username", r.get("username"));
		if (u == null) return err(10007, "用户未注册");
		Rec owner = platformUser(type, openId);
		if (owner != null && owner != u) return err(10009, "该帐号已绑定其他用户");
		db.remove("bind", "accountId", u.get("id"), "type", type);
		db.add("bind", Rec.of("accountId", u.get("id"), "type", type, "openId", openId, "nickname", r.get("nickname")));
		return login(u);
	}

	Object bindCheck(Req r) {
		Rec u = user(r.get("id"));
		if (u == null) return err(10006, "用户不存在");
		List<Rec> l = new ArrayList<>();
		for (String p : PLATFORMS)
			l.add(Rec.of("key", p, "value", bound(u, p).isEmpty() ? 0 : 1, "nickname", bound(u, p)));
		return ok(l);
	}

	Object unbind(Req r) {
		return db.remove("bind", "accountId", r.get("id"), "type", r.get("sanfangType")) == 0
				? err(10008, "未绑定该帐号") : ok("解绑成功", null);
	}

	Object mobileCheck(Req r) {
		Rec u = user(r.tail);
		if (u == null) return err(10006, "用户不存在");
		return u.str("mobile").isEmpty() ? err(10064, "未绑定手机号") : ok("已绑定手机号" + u.str("mobile"), null);
	}

	Object mobileBind(Req r) {
		Rec u = user(r.tail);
		String mobile = r.get("mobile");
		if (u == null) return err(10006, "用户不存在");
		if (!mobile.matches("1\\d{10}")) return err(10002, "请输入正确手机号！");
		Rec other = db.first("user", "mobile", mobile);
		if (other != null && other != u) return err(10010, "该手机号已被绑定");
		u.put("mobile", mobile);
		return ok("绑定成功", Rec.of("mobile", mobile));
	}

	/** A profile: the account, again under "account", the album and whether the viewer follows it. */
	Rec profile(Rec u, String viewer) {
		return account(u).set("account", account(u)).set("photos", db.where("photo", "accountId", u.get("id")))
				.set("attention", db.count("follow", "ownerId", viewer, "friendId", u.get("id")) > 0 ? 1 : 0);
	}

	Object userinfo(Req r) {
		Rec u = r.params.containsKey("id") ? user(r.get("id")) : db.first("user", "password", r.get("huanxin"));
		return u == null ? ok("未找到该用户信息", null) : ok(profile(u, r.get("loginId")));
	}

	Object saveDetail(Req r) {
		Rec u = user(r.get("id"));
		if (u == null) return err(10006, "用户不存在");
		r.params.forEach((k, v) -> {
			String f = k.replace("account.", "").replace("QQ", "qq");
			if (PROFILE.contains(f)) u.put(f, v);
		});
		return ok("保存成功", profile(u, u.str("id")));
	}

	Object encounterPic(Req r) {
		Rec u = user(r.get("id"));
		if (u == null) return err(10006, "用户不存在");
		u.put("personPic1", r.get("personPic1"));
		return ok("保存成功", Rec.of("islimited", account(u).get("islimited")));
	}

	Object updateNickname(Req r) {
		Rec u = user(r.get("id"));
		if (u == null) return err(10006, "用户不存在");
		if (r.get("nickname").isEmpty()) return err(10002, "请输入昵称");
		u.set("nickname", r.get("nickname")).set("sex", r.get("sex")).set("birthday", r.get("Birthday")).set("longinfo", 0);
		return ok("保存成功", null);
	}

	/** The old-style profile save; it names the user by the login number only. */
	Object updateUser(Req r) {
		String phone = r.get("phone");
		Rec u = phone.isEmpty() ? null : db.first("user", "mobile", phone);
		if (u == null) return Rec.of("ReturnStates", 1, "ReturnResult", "用户不存在");
		u.set("nickname", r.get("nickname")).set("sex", r.get("sex")).set("email", r.get("Email"))
				.set("birthday", r.get("bithday"));
		return Rec.of("ReturnStates", 0, "ReturnResult", "保存成功");
	}

	/** Stores the posted file and answers the URL this server serves it at. */
	Object upload(Req r) throws IOException {
		byte[] data = r.files.get("data");
		if (data == null || data.length == 0) return err(10002, "没有上传文件");
		String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
		if (type == null) type = "application/octet-stream";
		Rec f = db.add("file", Rec.of("type", type, "data", data));
		f.put("path", "/upload/" + f.get("id") + "." + type.substring(type.indexOf('/') + 1));
		return ok(r.root + f.str("path"));
	}

	Object follow(Req r) {
		String owner = r.get("ownerId"), friend = r.get("friendId");
		if (user(owner) == null || user(friend) == null) return err(10006, "用户不存在");
		if (owner.equals(friend)) return err(10011, "不能关注自己");
		if (db.count("follow", "ownerId", owner, "friendId", friend) > 0) return err(10012, "已经关注过了");
		db.add("follow", Rec.of("ownerId", owner, "friendId", friend, "isvalid", 1));
		return ok("关注成功", Rec.of("attention", db.count("follow", "ownerId", friend, "friendId", owner) > 0 ? 1 : 0));
	}

	Object unfollow(Req r) {
		return db.remove("follow", "ownerId", r.get("ownerId"), "friendId", r.get("friendId")) == 0
				? err(10013, "未关注该用户") : ok("已取消关注", null);
	}

	Object following(Req r) {
		List<Rec> l = db.where("follow", "ownerId", r.get("ownerId"));
		Collections.reverse(l);
		return ok(page(r, l, f -> Rec.of("id", f.get("id"), "account", account(user(f.str("friendId"))))));
	}

	/** Followers, newest first; with isvalid=1 only those the user has not seen yet. */
	Object followers(Req r) {
		List<Rec> l = r.get("isvalid").equals("1") ? db.where("follow", "friendId", r.get("friendId"), "isvalid", 1)
				: db.where("follow", "friendId", r.get("friendId"));
		Collections.reverse(l);
		return ok(page(r, l, f -> Rec.of("id", f.get("id"), "isvalid", f.get("isvalid"),
				"account", account(user(f.str("ownerId"))))));
	}

	Object newFollowers(Req r) {
		String id = r.get("id");
		return user(id) == null ? err(10103, "用户不存在") : ok(db.count("follow", "friendId", id, "isvalid", 1));
	}

	/** The user (id) has seen the follower (friendId). */
	Object followerSeen(Req r) {
		Rec f = db.first("follow", "ownerId", r.get("friendId"), "friendId", r.get("id"), "isvalid", 1);
		if (f == null) return err(10013, "没有新的关注");
		f.put("isvalid", 0);
		return ok("已读", null);
	}

	List<Rec> unread(String id, String box) {
		return db.where("notice", "accountId", id, "box", box, "isvalid", 1);
	}

	Object unreadCounts(Req r) {
		if (user(r.tail) == null) return err(10103, "用户不存在");
		Rec c = Rec.of("attentioned", db.count("follow", "friendId", r.tail, "isvalid", 1));
		for (String box : new String[] {"attention", "MOMENTS", "PARTNER", "Invite"}) c.put(box, unread(r.tail, box).size());
		return ok(c);
	}

	/** Unread moment messages and the head picture of the latest sender. */
	Object lastReply(Req r) {
		String id = r.get("id");
		if (user(id) == null) return err(10103, "用户不存在");
		List<Rec> l = unread(id, "MOMENTS");
		Rec from = l.isEmpty() ? null : user(l.get(l.size() - 1).str("fromId"));
		return ok(Rec.of("count", l.size(), "imgurl", from == null ? "" : from.str("personPic")));
	}
}
