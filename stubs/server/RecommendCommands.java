package server;

import static server.Server.err;
import static server.Server.ok;
import static server.Server.page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in: recommended spots ("recommend") and "my world" posts ("mw"), the author in
 * "accountId", pictures in "pics" (URLs); their replies and praises are "reply" and "praise"
 * records naming the post by "on" (its kind) and "postId". Seeded: news ("news" by "classId",
 * rendered as the app's news list reads it) and the booking links ("booking": paths of pages
 * this server serves).
 */
public class RecommendCommands {
	private static Store db;

	RecommendCommands(Server s) {
		db = s.store;
		s.on("mobile/recommend/getRecommend", r -> list(r, "recommend"));
		s.on("mobile/mw/getMyWorld", r -> list(r, "mw"));
		s.on("mobile/recommend/getRecommendDetail", r -> detail(r, "recommend"));
		s.on("mobile/mw/getMyWorldDetail", r -> detail(r, "mw"));
		s.on("mobile/recommend/save", r -> save(r, "recommend"));
		s.on("mobile/mw/save", r -> save(r, "mw"));
		s.on("mobile/recommend/Replyadd", r -> reply(r, "recommend", "rid"));
		s.on("mobile/recommend/Replytwadd", r -> reply(r, "recommend", "rid"));
		s.on("mobile/mw/Replyadd", r -> reply(r, "mw", "mid"));
		s.on("mobile/mw/mwtwadd", r -> reply(r, "mw", "mwid"));
		s.on("mobile/recommend/Replydelete", r -> deleteReply(r, "recommend"));
		s.on("mobile/mw/Replydelete", r -> deleteReply(r, "mw"));
		s.on("mobile/recommend/priseadd", r -> praise(r, "recommend", "rid"));
		s.on("mobile/mw/priseadd", r -> praise(r, "mw", "mid"));
		s.on("mobile/recommend/delete", r -> delete(r, "recommend", "reid"));
		s.on("mobile/mw/delete", r -> delete(r, "mw", "nid"));
		s.on("mobile/zixun/list/*", this::news);
		s.on("mobile/zixun/item/*", this::newsItem);
		s.on("buy/piao/url", this::booking);
	}

	/**
	 * Sets on a person's card (XiehouInfo, as account/detail/item answers it) the user's latest
	 * "my world" post and recommendation, which the profile shows and opens the lists from.
	 */
	static Rec latest(Rec card, String accountId) {
		for (String kind : new String[] {"mw", "recommend"}) {
			List<Rec> l = db.where(kind, "accountId", accountId);
			if (l.isEmpty()) continue;
			Rec p = l.get(l.size() - 1), v = view(p, kind, false);
			String k = kind.equals("mw") ? "myWorld" : "recommend";
			card.set(k + "Content", p.str("content")).set(k + "Time", v.get("created")).set(k + "Pics", p.get("pics"));
		}
		return card;
	}

	/** A post as the app reads it (Result): counts of praises (count) and replies (cost); with them listed in the detail. */
	private static Rec view(Rec p, String kind, boolean detail) {
		List<Object> pics = new ArrayList<>();
		if (p.get("pics") instanceof List) for (Object url : (List<?>) p.get("pics")) pics.add(Rec.of("picsrc", url));
		List<Rec> replies = db.where("reply", "on", kind, "postId", p.str("id")), praises = db.where("praise", "on", kind, "postId", p.str("id"));
		Rec v = Rec.of("id", p.str("id"), "content", p.str("content"), "position", p.str("position"), "type", p.str("type"),
				"mpic", p.str("mpic"), "created", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(p.num("created"))),
				"picList", pics, "count", praises.size(), "cost", replies.size(), "account", PsmCommands.user(p.str("accountId")));
		if (!detail) return v;
		List<Object> rl = new ArrayList<>(), pl = new ArrayList<>();
		for (Rec x : replies) rl.add(PsmCommands.reply(x));
		for (Rec x : praises) pl.add(Rec.of("id", x.str("id"), "created", x.num("created"), "account", PsmCommands.user(x.str("accountId"))));
		return v.set("replyList", rl).set("priseList", pl);
	}

	private Object list(Req r, String kind) {
		List<Rec> l = db.where(kind, "accountId", r.get("admid"));
		Collections.reverse(l);
		return ok(page(r, l, p -> view(p, kind, false)));
	}

	private Object detail(Req r, String kind) {
		Rec p = db.get(kind, r.get("id"));
		return p == null ? err(10021, "内容不存在") : ok(view(p, kind, true));
	}

	private Object save(Req r, String kind) {
		if (db.get("user", r.get("admid")) == null) return err(10006, "请先登录");
		if (r.get("content").replace("_", "").trim().isEmpty()) return err(10002, "请填写内容");
		List<String> pics = new ArrayList<>();
		for (String url : r.get("picsrcStr").split(";")) if (!url.isEmpty()) pics.add(url);
		Rec p = db.add(kind, Rec.of("accountId", r.get("admid"), "content", r.get("content"), "position", r.get("position"),
				"type", r.get("type"), "mpic", r.get("mpic"), "pics", pics));
		return ok("发布成功", view(p, kind, false));
	}

	/** A reply to the post (idKey), or to a user's reply when touserid is given. */
	private Object reply(Req r, String kind, String idKey) {
		Rec p = db.get(kind, r.get(idKey));
		if (p == null) return err(10021, "内容不存在");
		if (db.get("user", r.get("aid")) == null) return err(10006, "请先登录");
		if (r.get("content").trim().isEmpty()) return err(10002, "请输入留言内容");
		Rec x = db.add("reply", Rec.of("on", kind, "postId", p.str("id"), "accountId", r.get("aid"),
				"content", r.get("content"), "touserId", r.get("touserid")));
		return ok("回复成功", PsmCommands.reply(x));
	}

	/** A reply is deleted by its author or by the post's author. */
	private Object deleteReply(Req r, String kind) {
		Rec x = db.first("reply", "id", r.get("id"), "on", kind);
		if (x == null) return err(10021, "回复不存在");
		Rec p = db.get(kind, x.str("postId"));
		if (!x.is("accountId", r.get("aid")) && (p == null || !p.is("accountId", r.get("aid")))) return err(10015, "无权删除该回复");
		db.remove("reply", "id", x.str("id"));
		return ok("删除成功", null);
	}

	/** Once per user; the answer carries the praise and the post's new count (under "myWorld", as both screens read it). */
	private Object praise(Req r, String kind, String idKey) {
		Rec p = db.get(kind, r.get(idKey));
		if (p == null) return err(10021, "内容不存在");
		String aid = r.get("aid");
		if (db.get("user", aid) == null) return err(10006, "请先登录");
		if (db.first("praise", "on", kind, "postId", p.str("id"), "accountId", aid) != null) return err(10014, "您已经赞过了");
		Rec x = db.add("praise", Rec.of("on", kind, "postId", p.str("id"), "accountId", aid));
		return ok("点赞成功", Rec.of("id", x.str("id"), "created", x.num("created"), "account", PsmCommands.user(aid),
				"myWorld", Rec.of("id", p.str("id"), "count", db.count("praise", "on", kind, "postId", p.str("id")))));
	}

	/** Only the author deletes a post; its replies and praises go with it. */
	private Object delete(Req r, String kind, String idKey) {
		Rec p = db.get(kind, r.get(idKey));
		if (p == null) return err(10021, "内容不存在");
		if (!p.is("accountId", r.get("aid"))) return err(10015, "只能删除自己发布的内容");
		db.remove(kind, "id", p.str("id"));
		db.remove("reply", "on", kind, "postId", p.str("id"));
		db.remove("praise", "on", kind, "postId", p.str("id"));
		return ok("删除成功", null);
	}

	/** News of a category (the path's tail), newest first, in the top-level list form the news list reads. */
	private Object news(Req r) {
		List<Rec> l = db.where("news", "classId", r.tail);
		Collections.reverse(l);
		return page(r, l, n -> Rec.of("ContentID", n.str("id"), "Title", n.str("Title"), "From", n.str("From"),
				"LastEditDate", n.str("LastEditDate"), "ImageUrl", n.str("ImageUrl")));
	}

	private Object newsItem(Req r) {
		Rec n = db.get("news", r.tail);
		return n == null ? err(10021, "资讯不存在") : ok(Rec.of("content", n.str("content")));
	}

	/** The booking pages, as URLs of this server. */
	private Object booking(Req r) {
		Rec b = db.first("booking");
		return b == null ? err(10021, "暂无订票链接") : ok(Rec.of("url", r.root + b.str("url"), "lineurl", r.root + b.str("lineurl")));
	}
}
