package server;

import static server.Server.err;
import static server.Server.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in: what partner posts and moments share. Both are "psm" records ("type"
 * partner or moment, the author in "accountId", pictures in "pics" as a list of URLs), with
 * "reply" records ("itemId", "accountId", "content", "touserId") and "praise" records ("itemId",
 * "accountId"), and reports ("report"). item() renders a post as the app reads it (ZurenquanInfo).
 */
public class PsmCommands {
	private static Store db;

	PsmCommands(Server s) {
		db = s.store;
		CoreCommands.POSTS.add("psm");
		s.on("psm/reply/item/add/*", this::reply);
		s.on("psm/reply/item/delete/*", this::deleteReply);
		s.on("psm/account/prise/*", this::praise);
		s.on("report/add", this::report);
	}

	/** A user by id as embedded in answers (an empty account when unknown). */
	static Rec user(Object id) {
		Rec u = db.get("user", id);
		return u == null ? Rec.of("id", String.valueOf(id), "nickname", "", "personPic", "", "age", 0) : CoreCommands.account(u);
	}

	/** A post with its pictures, replies (count, replyList) and praises (praise, priseList). */
	static Rec item(Rec p) {
		Rec r = new Rec(p).set("account", user(p.str("accountId")));
		List<Object> pics = new ArrayList<>();
		Object list = p.get("pics");
		if (list instanceof List) for (Object url : (List<?>) list) pics.add(Rec.of("picsrc", url));
		List<Object> replies = new ArrayList<>();
		for (Rec x : db.where("reply", "itemId", p.str("id"))) replies.add(reply(x));
		List<Object> praises = new ArrayList<>();
		for (Rec x : db.where("praise", "itemId", p.str("id"))) praises.add(Rec.of("id", x.str("id"), "created", x.num("created"), "account", user(x.str("accountId"))));
		return r.set("picList", pics).set("replyList", replies).set("count", replies.size())
				.set("priseList", praises).set("praise", praises.size());
	}

	static Rec reply(Rec x) {
		Rec r = Rec.of("id", x.str("id"), "content", x.str("content"), "created", x.num("created"),
				"replytime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(x.num("created"))),
				"account", user(x.str("accountId")));
		if (!x.str("touserId").isEmpty()) r.set("touser", user(x.str("touserId")));
		return r;
	}

	private Object reply(Req r) {
		Rec p = db.get("psm", r.tail);
		if (p == null) return err(10021, "内容不存在");
		if (db.get("user", r.get("account.id")) == null) return err(10006, "请先登录");
		if (r.get("content").trim().isEmpty()) return err(10002, "请输入回复内容");
		Rec x = db.add("reply", Rec.of("itemId", p.str("id"), "accountId", r.get("account.id"), "content", r.get("content")));
		MomentCommands.notice("psm", p, r.get("account.id"), "reply", r.get("content"));
		return ok("回复成功", reply(x));
	}

	private Object deleteReply(Req r) {
		return db.remove("reply", "id", r.tail) > 0 ? ok("删除成功", null) : err(10021, "回复不存在");
	}

	/** Praising counts once per user: a second praise by the same user is refused. */
	private Object praise(Req r) {
		Rec p = db.get("psm", r.tail);
		if (p == null) return err(10021, "内容不存在");
		if (db.get("user", r.get("aid")) == null) return err(10006, "请先登录");
		if (db.first("praise", "itemId", p.str("id"), "accountId", r.get("aid")) != null) return err(10014, "您已经赞过了");
		Rec x = db.add("praise", Rec.of("itemId", p.str("id"), "accountId", r.get("aid")));
		MomentCommands.notice("psm", p, r.get("aid"), "praise", "");
		return ok("点赞成功", Rec.of("id", x.str("id"), "created", x.num("created"), "account", user(r.get("aid")),
				"partnerSubjectMoments", Rec.of("id", p.str("id"), "praise", db.count("praise", "itemId", p.str("id")))));
	}

	private Object report(Req r) {
		if (r.get("words").isEmpty()) return err(10002, "请选择举报原因");
		db.add("report", Rec.of("accountId", r.get("send.id"), "reportedId", r.get("recieve.id"), "words", r.get("words")));
		return ok("举报成功，我们会尽快处理", null);
	}
}
