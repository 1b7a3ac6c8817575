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
 * Backend stand-in: moments ("psm" records of type "moment", shown by PsmCommands.item) and the
 * messages about replies and praises on a user's posts: "notice" records (accountId = the post's
 * author, box MOMENTS, PARTNER or Invite, fromId, type reply or praise, content, the post in
 * "kind" and "itemId", isvalid 1 until listed).
 */
public class MomentCommands {
	private static Store db;

	MomentCommands(Server s) {
		db = s.store;
		s.on("moments/list", this::list);
		s.on("moments/list/save", this::save);
		s.on("moments/list/detail/*", this::detail);
		s.on("moments/list/delete/*", this::delete);
		s.on("psmoments/list", this::messages);
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	/** Tells the author of a post ("psm" or "invite") of another user's reply or praise. */
	static void notice(String kind, Rec post, String fromId, String type, String content) {
		if (post.is("accountId", fromId)) return;
		String box = kind.equals("invite") ? "Invite" : post.is("type", "moment") ? "MOMENTS" : "PARTNER";
		db.add("notice", Rec.of("accountId", post.str("accountId"), "box", box, "fromId", fromId, "type", type,
				"content", content, "kind", kind, "itemId", post.str("id"), "isvalid", 1));
	}

	/** A user's messages of a box, newest first (isvalid=1: the unseen ones only); listing marks them seen. */
	static List<Rec> messages(String id, String box, boolean unseen) {
		List<Rec> l = unseen ? db.where("notice", "accountId", id, "box", box, "isvalid", 1)
				: db.where("notice", "accountId", id, "box", box);
		Collections.reverse(l);
		return l;
	}

	static Rec message(Rec n) {
		n.put("isvalid", 0);
		Rec post = db.get(n.str("kind"), n.str("itemId"));
		List<Object> pics = new ArrayList<>();
		Object l = post == null ? null : post.get("pics");
		if (l instanceof List && !((List<?>) l).isEmpty()) pics.add(((List<?>) l).get(0));
		return Rec.of("momentId", n.str("itemId"), "currenttime", time(n.num("created")), "type", n.str("type"),
				"content", n.str("content"), "account", PsmCommands.user(n.str("fromId")),
				"momentContent", post == null ? "" : post.str("content"), "picList", pics);
	}

	static List<Object> pics(String joined) {
		List<Object> l = new ArrayList<>();
		for (String url : joined.split(";")) if (!url.isEmpty()) l.add(url);
		return l;
	}

	private Object list(Req r) {
		List<Rec> l = db.where("psm", "type", "moment");
		Collections.reverse(l);
		return ok(page(r, l, PsmCommands::item));
	}

	private Object save(Req r) {
		if (db.get("user", r.get("id")) == null) return err(10006, "请先登录");
		if (r.get("content").trim().isEmpty()) return err(10002, "请输入内容！");
		Rec m = db.add("psm", Rec.of("type", "moment", "accountId", r.get("id"), "content", r.get("content"),
				"pics", pics(r.get("picsrcStr")), "position", r.get("position")));
		return ok("发布成功", PsmCommands.item(m));
	}

	private Object detail(Req r) {
		Rec m = db.first("psm", "id", r.tail, "type", "moment");
		return m == null ? err(10021, "内容不存在") : ok(PsmCommands.item(m));
	}

	private Object delete(Req r) {
		if (db.remove("psm", "id", r.tail, "type", "moment") == 0) return err(10021, "内容不存在");
		db.remove("reply", "itemId", r.tail);
		db.remove("praise", "itemId", r.tail);
		return ok("删除成功", null);
	}

	/** The messages on the moments (type MOMENTS) or partner posts (any other type) of user aid. */
	private Object messages(Req r) {
		if (db.get("user", r.get("aid")) == null) return err(10103, "用户不存在");
		String box = r.get("type").equals("MOMENTS") ? "MOMENTS" : "PARTNER";
		return ok(page(r, messages(r.get("aid"), box, r.get("isvalid").equals("1")), MomentCommands::message));
	}
}
