package server;

import static server.Server.err;
import static server.Server.ok;
import static server.Server.page;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * Backend stand-in, what points are spent on: theme events and their sign-ups, tickets
 * exchanged for points. Records: "enlist"
 * (accountId, subjectId, name, phone, qq, identity, sex, age, state), "exchange" (accountId,
 * sceneryId, count, costjifen, ticketusername, ticketphone, playtime, type, shared 1 once the
 * exchange was shared). Catalogues from the seed: "subject" (title, content, subplace, starttime,
 * endtime, host, subjectStats 正在进行/即将进行/已结束, pics) and "scenery" (title, place,
 * ticketplace, logourl, price, jifen, voucherEnable, voucherPrice, jianjie, piaoname, countlimit
 * = tickets left, dpUrl, type 景区/影院/代金券/秒杀, spike times in ms).
 */
public class EventCommands {
	/** Points for sharing an exchange. */
	static final int SHARE_POINTS = 5;
	private static Store db;

	EventCommands(Server s) {
		db = s.store;
		s.on("subject/list", r -> ok(page(r, db.where("subject", "subjectStats", r.get("subjectStats")), EventCommands::subject)));
		s.on("subject/list/detail/*", this::subjectDetail);
		s.on("enlist/list", this::enlists);
		s.on("psm/item/enlist/add/*", this::enlist);
		s.on("mobile/piao/list", r -> page(r, db.where("scenery", "type", r.get("type")), EventCommands::scenery));
		s.on("mobile/piao/item/*", r -> db.get("scenery", r.tail) == null ? err(10021, "景区不存在") : ok(scenery(db.get("scenery", r.tail))));
		s.on("mobile/account/check", r -> check(r.get("account.id"), r.get("jingquPiao.id"), 1));
		s.on("mobile/account/duipiao", this::exchange);
		s.on("mobile/account/duipiao/list", this::exchanges);
		s.on("mobile/account/duipiao/share/*", this::shareExchange);
	}

	/** An event as the app reads it (ZhutiInfo). */
	public static Rec subject(Rec t) {
		List<Object> pics = new ArrayList<>();
		Object l = t.get("pics");
		if (l instanceof List) for (Object url : (List<?>) l) pics.add(Rec.of("picsrc", url));
		return new Rec(t).set("picList", pics).set("enlist", db.count("enlist", "subjectId", t.str("id")));
	}

	/** The event with one page of its sign-ups, newest first. */
	private Object subjectDetail(Req r) {
		Rec t = db.get("subject", r.tail);
		if (t == null) return err(10021, "活动不存在");
		List<Object> enlists = new ArrayList<>();
		for (Object e : (List<?>) page(r, PointCommands.newestFirst(db.where("enlist", "subjectId", t.str("id"))),
				e -> Rec.of("id", e.str("id"), "account", PsmCommands.user(e.get("accountId")))).get("results")) enlists.add(e);
		return ok(subject(t).set("enlists", enlists));
	}

	/** The user's (aid) sign-ups, of one event when sid is given. */
	private Object enlists(Req r) {
		List<Rec> l = r.get("sid").isEmpty() ? db.where("enlist", "accountId", r.get("aid"))
				: db.where("enlist", "accountId", r.get("aid"), "subjectId", r.get("sid"));
		return ok(page(r, PointCommands.newestFirst(l), e -> Rec.of("id", e.str("id"), "state", e.str("state"),
				"partnerSubjectMoments", subject(db.get("subject", e.get("subjectId"))))));
	}

	private Object enlist(Req r) {
		Rec t = db.get("subject", r.tail), u = PointCommands.user(r.get("account.id"));
		if (t == null) return err(10021, "活动不存在");
		if (u == null) return err(10006, "请先登录");
		if (t.is("subjectStats", "已结束")) return err(10047, "活动已结束");
		if (db.count("enlist", "accountId", u.str("id"), "subjectId", t.str("id")) > 0) return err(10048, "您已报名该活动");
		db.add("enlist", Rec.of("accountId", u.str("id"), "subjectId", t.str("id"), "name", r.get("name"), "phone", r.get("phone"),
				"qq", r.get("qq"), "identity", r.get("identity"), "sex", r.get("sex"), "age", r.get("age"), "state", "待审核"));
		return ok("报名成功", Rec.of("account", CoreCommands.account(u)));
	}

	static Rec scenery(Rec s) {
		return new Rec(s).set("serverTime", System.currentTimeMillis());
	}

	/** Whether the user may exchange count tickets: one exchange of a scenery a month, points enough. */
	private static Rec check(String aid, String sid, int count) {
		Rec u = PointCommands.user(aid), s = db.get("scenery", sid);
		if (u == null) return err(10006, "请先登录");
		if (s == null) return err(10021, "景区不存在");
		YearMonth now = YearMonth.now();
		for (Rec e : db.where("exchange", "accountId", aid, "sceneryId", sid))
			if (YearMonth.from(Instant.ofEpochMilli(e.num("created")).atZone(ZoneId.systemDefault())).equals(now))
				return err(10026, "此景区每人每月限兑一张");
		if (s.num("countlimit") < count) return err(10028, "该景区暂时无法兑票");
		if (u.num("shengjifen") < s.num("jifen") * count) return err(10027, "积分不足");
		return ok("可以兑换", null);
	}

	private Object exchange(Req r) {
		String aid = r.get("account.id"), sid = r.get("jingquPiao.id");
		int count = Math.max(1, r.num("count", 1));
		Rec c = check(aid, sid, count);
		if (c.num("errcode") != 0) return c;
		Rec s = db.get("scenery", sid);
		long cost = s.num("jifen") * count;
		PointCommands.spend(PointCommands.user(aid), cost, "兑换" + s.str("title") + "门票" + count + "张");
		s.put("countlimit", s.num("countlimit") - count);
		Rec e = db.add("exchange", Rec.of("accountId", aid, "sceneryId", sid, "count", count, "costjifen", cost,
				"ticketusername", r.get("ticketusername"), "ticketphone", r.get("ticketphone"), "playtime", r.get("playtime"), "type", r.get("type")));
		return ok("兑换成功", Rec.of("id", e.str("id"), "costjifen", cost));
	}

	private Object exchanges(Req r) {
		return ok(page(r, PointCommands.newestFirst(db.where("exchange", "accountId", r.get("aid"))), e -> new Rec(e)
				.set("jingquPiao", db.get("scenery", e.get("sceneryId"))).set("tickettime", e.num("created"))));
	}

	/** Sharing an exchange earns points once. */
	private Object shareExchange(Req r) {
		Rec e = db.get("exchange", r.tail);
		if (e == null) return err(10021, "兑换记录不存在");
		if (e.num("shared") == 1) return err(10049, "该兑换已分享过");
		e.put("shared", 1);
		PointCommands.earn(PointCommands.user(e.get("accountId")), SHARE_POINTS, "分享兑票");
		return ok("分享成功，获得" + SHARE_POINTS + "积分", SHARE_POINTS);
	}
}
