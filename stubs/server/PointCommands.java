package server;

import static server.Server.err;
import static server.Server.ok;
import static server.Server.page;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Backend stand-in, points: red bags, gifts, share tasks, the points ledger and the monthly
 * sign-in. A user's points are the login answer's shengjifen (to spend), yongjifen (spent) and
 * zongjifen (earned); every change is a "bill" ("accountId", "type" 收入/支出, "coins",
 * "content"). Records: "redbag" (sendId, recieveId, coin, words, state 1 = opened), "present"
 * (sendId, recieveId, giftId, words, isvalid 1 = not yet seen), "share" (accountId, taskId,
 * type QQ/Wechat, state 已通过 or, for a task that needs review, 未审核), "sign" (accountId,
 * signday). Catalogues from the seed: "gift" (name, url, words, tips, jifen) and "task"
 * (subject, logurl, url, type, jifen, review 1 = reviewed before points).
 */
public class PointCommands {
	/** A share task may be shared again on the same platform this long after the last share. */
	static final long COOLDOWN = 10 * 60 * 1000;
	private static Store db;

	PointCommands(Server s) {
		db = s.store;
		s.on("redbag/send/*", r -> sendRedbag(r.tail, r.get("recieve.id"), r));
		s.on("redbag/account/send/*", r -> sendRedbag(r.get("send.id"), r.tail, r));
		s.on("redbag/recieve/*", this::openRedbag);
		s.on("redbag/send/list/*", r -> redbags("sendId", r));
		s.on("redbag/recieve/list/*", r -> redbags("recieveId", r));
		s.on("gift/list", r -> ok(db.where("gift")));
		s.on("present/add", this::sendPresent);
		s.on("account/present/list", this::presents);
		s.on("account/gift/count/*", r -> ok(db.count("present", "recieveId", r.tail, "isvalid", 1)));
		s.on("account/gift/receive/*", this::presentsSeen);
		s.on("account/bills/list", this::bills);
		s.on("mobile/renwu/list", r -> page(r, db.where("task"), t -> t));
		s.on("mobile/renwu/item", this::task);
		s.on("mobile/renwu/state", r -> ok(Rec.of("Wechattime", wait(r.get("id"), "Wechat") / 1000,
				"QQtime", wait(r.get("id"), "QQ") / 1000, "SinaWeibotime", wait(r.get("id"), "SinaWeibo") / 1000)));
		s.on("mobile/renwu/jilu/save", this::share);
		s.on("MakeTaskList", this::sharesDone);
		s.on("OKSHTaskList", r -> sharedTasks("已通过"));
		s.on("NoSHTaskList", r -> sharedTasks("未审核"));
		s.on("GetTaskXX", r -> db.where("task", "id", r.get("TaskID")));
		s.on("mobile/account/signin", this::signin);
		s.on("mobile/account/signin/month/list", this::signs);
		s.on("AddSign", this::addSign);
	}

	static Rec user(Object id) {
		return db.get("user", id);
	}

	static void earn(Rec u, long n, String content) {
		u.set("shengjifen", u.num("shengjifen") + n).set("zongjifen", u.num("zongjifen") + n);
		db.add("bill", Rec.of("accountId", u.str("id"), "type", "收入", "coins", n, "content", content));
	}

	/** Takes n points from the user; false, and nothing taken, when the user has fewer. */
	static boolean spend(Rec u, long n, String content) {
		if (u.num("shengjifen") < n) return false;
		u.set("shengjifen", u.num("shengjifen") - n).set("yongjifen", u.num("yongjifen") + n);
		db.add("bill", Rec.of("accountId", u.str("id"), "type", "支出", "coins", n, "content", content));
		return true;
	}

	static List<Rec> newestFirst(List<Rec> l) {
		Collections.reverse(l);
		return l;
	}

	/** A bag of 0 to 5 points; one sender gives one receiver at most 30 points a day. */
	private Object sendRedbag(String from, String to, Req r) {
		Rec s = user(from), t = user(to);
		int coin = r.num("coin", -1);
		if (s == null || t == null) return err(10006, "用户不存在");
		if (s == t) return err(10043, "不能给自己发红包");
		if (coin < 0 || coin > 5) return err(10002, "红包积分为0到5");
		long today = 0, start = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		for (Rec b : db.where("redbag", "sendId", from, "recieveId", to)) if (b.num("created") >= start) today += b.num("coin");
		if (today + coin > 30) return err(10044, "一天同一好友最多赠与30积分");
		if (!spend(s, coin, "发红包给" + t.str("nickname"))) return err(10027, "积分不足");
		Rec b = db.add("redbag", Rec.of("sendId", from, "recieveId", to, "coin", coin, "words", r.get("words"), "state", 0));
		return ok("红包已发送", Rec.of("id", b.str("id"), "coin", coin, "words", b.str("words")));
	}

	private Object openRedbag(Req r) {
		Rec b = db.get("redbag", r.tail), u = b == null ? null : user(b.get("recieveId"));
		if (u == null) return err(10021, "红包不存在");
		if (b.num("state") == 1) return err(10045, "该红包已领取");
		b.put("state", 1);
		earn(u, b.num("coin"), "收到" + user(b.get("sendId")).str("nickname") + "的红包");
		return ok("领取成功，获得" + b.num("coin") + "积分", Rec.of("coin", b.num("coin")));
	}

	private Object redbags(String side, Req r) {
		return ok(page(r, newestFirst(db.where("redbag", side, r.tail)), b -> new Rec(b)
				.set("send", PsmCommands.user(b.get("sendId"))).set("recieve", PsmCommands.user(b.get("recieveId")))));
	}

	/** A gift of the catalogue, "words;giftId", costs the sender the gift's points. */
	private Object sendPresent(Req r) {
		Rec s = user(r.get("send.id")), t = user(r.get("recieve.id"));
		String words = r.get("words");
		int cut = words.lastIndexOf(';');
		Rec g = cut < 0 ? null : db.get("gift", words.substring(cut + 1));
		if (s == null || t == null) return err(10006, "用户不存在");
		if (g == null) return err(10021, "礼物不存在");
		if (!spend(s, g.num("jifen"), "送" + t.str("nickname") + g.str("name"))) return err(10027, "积分不足");
		db.add("present", Rec.of("sendId", s.str("id"), "recieveId", t.str("id"), "giftId", g.str("id"),
				"words", words.substring(0, cut), "isvalid", 1));
		return ok("赠送成功", Rec.of("coin", g.num("jifen")));
	}

	/** Received (rid) or sent (sid) gifts. */
	private Object presents(Req r) {
		boolean got = r.params.containsKey("rid");
		List<Rec> l = db.where("present", got ? "recieveId" : "sendId", r.get(got ? "rid" : "sid"));
		return ok(page(r, newestFirst(l), p -> Rec.of("id", p.str("id"), "words", p.str("words"),
				"created", p.num("created"), "gift", db.get("gift", p.get("giftId")),
				"send", PsmCommands.user(p.get("sendId")), "recieve", PsmCommands.user(p.get("recieveId")))));
	}

	private Object presentsSeen(Req r) {
		for (Rec p : db.where("present", "recieveId", r.tail, "isvalid", 1)) p.put("isvalid", 0);
		return ok(null);
	}

	private Object bills(Req r) {
		return ok(page(r, newestFirst(db.where("bill", "accountId", r.get("id"), "type", r.get("type"))), b -> b));
	}

	/** The task with how often the user (aid) shared it on each platform. */
	private Object task(Req r) {
		Rec t = db.get("task", r.get("rid"));
		if (t == null) return err(10021, "任务不存在");
		String aid = r.get("aid"), id = t.str("id");
		return ok(new Rec(t).set("QQcount", db.count("share", "accountId", aid, "taskId", id, "type", "QQ"))
				.set("Wechatcount", db.count("share", "accountId", aid, "taskId", id, "type", "Wechat")));
	}

	/** Milliseconds until the user may share on the platform again. */
	static long wait(String user, String type) {
		List<Rec> l = db.where("share", "accountId", user, "type", type);
		return l.isEmpty() ? 0 : Math.max(0, l.get(l.size() - 1).num("created") + COOLDOWN - System.currentTimeMillis());
	}

	/** A share of a task: once per task and platform, one per platform per cooldown; earns the task's points. */
	private Object share(Req r) {
		Rec t = db.get("task", r.get("rid")), u = user(r.get("userid"));
		String type = r.get("type");
		if (t == null || u == null) return err(10021, "任务不存在");
		if (db.count("share", "accountId", u.get("id"), "taskId", t.get("id"), "type", type) > 0)
			return err(10032, "您已分享过该任务");
		long wait = wait(u.str("id"), type);
		if (wait > 0) return Rec.of("errcode", 10031, "errmsg", "请稍后分享", "data",
				wait > 60000 ? (wait + 59999) / 60000 + "分钟" : (wait + 999) / 1000 + "秒");
		boolean review = t.num("review") == 1;
		db.add("share", Rec.of("accountId", u.get("id"), "taskId", t.get("id"), "type", type, "state", review ? "未审核" : "已通过"));
		if (review) return ok("已提交，审核通过后获得积分", Rec.of("type", type));
		earn(u, t.num("jifen"), "分享任务：" + t.str("subject"));
		return ok("分享成功", Rec.of("type", type, "jifen", t.num("jifen")));
	}

	/** The old task lists name no user: they answer for the session's user (the latest login). */
	private Object sharesDone(Req r) {
		List<Rec> l = new ArrayList<>();
		for (Rec s : newestFirst(db.where("share", "accountId", CoreCommands.session))) {
			Rec t = db.get("task", s.get("taskId"));
			l.add(Rec.of("TaskID", t.num("id"), "TaskSubject", t.str("subject"), "BeiYong1", t.num("jifen"), "TaskStatus", s.str("state")));
		}
		return l;
	}

	private Object sharedTasks(String state) {
		List<Rec> l = new ArrayList<>();
		for (Rec s : newestFirst(db.where("share", "accountId", CoreCommands.session, "state", state))) {
			Rec t = db.get("task", s.get("taskId"));
			if (!l.contains(t)) l.add(t);
		}
		return l;
	}

	/** Signs the user (by username) in for today; the refusal is old-style (ReturnResult). */
	private Object signin(Req r) {
		Rec u = r.get("username").isEmpty() ? null : db.first("user", "username", r.get("username"));
		String msg = u == null ? "用户不存在" : db.count("sign", "accountId", u.get("id"), "signday", LocalDate.now()) > 0 ? "今天已签到" : null;
		if (msg != null) return Rec.of("errcode", 10046, "errmsg", msg, "ReturnResult", msg);
		db.add("sign", Rec.of("accountId", u.str("id"), "signday", LocalDate.now().toString()));
		return ok("签到成功", null);
	}

	private Object signs(Req r) {
		String month = String.format("%s-%02d-", r.get("year"), r.num("month", 0));
		List<Rec> l = new ArrayList<>();
		for (Rec s : db.where("sign", "accountId", r.get("id")))
			if (s.str("signday").startsWith(month)) l.add(Rec.of("signday", s.str("signday")));
		return l;
	}

	/** Makes up a past day for the session's user (AddSign names no user). */
	private Object addSign(Req r) {
		Rec u = user(CoreCommands.session);
		String msg = null;
		LocalDate d = null;
		try {
			d = LocalDate.parse(r.get("signDate"));
		} catch (DateTimeParseException e) {
			msg = "日期有误";
		}
		if (u == null) msg = "请先登录";
		else if (msg == null && !d.isBefore(LocalDate.now())) msg = "只能补签以前的日期";
		else if (msg == null && db.count("sign", "accountId", u.get("id"), "signday", d) > 0) msg = "该日已签到";
		if (msg != null) return Rec.of("ReturnStates", 1, "ReturnResult", msg);
		db.add("sign", Rec.of("accountId", u.str("id"), "signday", d.toString()));
		return Rec.of("ReturnStates", 0, "ReturnResult", "补签成功", "signAddDate", d.toString());
	}
}
