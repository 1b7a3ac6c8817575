package server;

import static server.Server.err;
import static server.Server.ok;
import static server.Server.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Backend stand-in: invitations ("invite" records: the author in "accountId", pictures in "pics",
 * title, type, place, addtime, tripnumber, sex, charge, triptype ...), their replies
 * ("invitereply": itemId, accountId, content) and praises ("invitepraise", once per user), and
 * the movies an invitation may name (seeded "movie" records).
 */
public class InvitationCommands {
	private static final String[] FIELDS = {"content", "title", "sportName", "place", "sex", "charge",
			"triptype", "addtime", "tripnumber", "position"};
	private final Store db;

	InvitationCommands(Server s) {
		db = s.store;
		CoreCommands.POSTS.add("invite");
		s.on("mobile/Invite/save", this::save);
		s.on("mobile/Invite/getInvitelist", this::list);
		s.on("mobile/Invite/getInviteDetail", this::detail);
		s.on("mobile/Invite/delete", this::delete);
		s.on("mobile/Invite/Replyadd", this::reply);
		s.on("mobile/Invite/Replydelete", this::deleteReply);
		s.on("mobile/Invite/priseadd", this::praise);
		s.on("mobile/Invite/replylist", this::messages);
		s.on("mobile/Invite/getmovie", r -> ok(page(r, db.where("movie"), m -> m)));
	}

	/** An invitation as InvitationInfo reads it: praises in "count", replies in "cost". */
	Rec item(Rec i) {
		Rec r = new Rec(i);
		r.remove("pics");
		StringBuilder pics = new StringBuilder();
		for (Object url : (List<?>) i.get("pics")) pics.append(url).append(';');
		return r.set("created", MomentCommands.time(i.num("created"))).set("picInvite", pics.toString())
				.set("count", db.count("invitepraise", "itemId", i.str("id")))
				.set("cost", db.count("invitereply", "itemId", i.str("id")))
				.set("account", PsmCommands.user(i.str("accountId")));
	}

	/** A sports invitation is titled by its sport. */
	private Object save(Req r) {
		if (db.get("user", r.get("admid")) == null) return err(10006, "请先登录");
		if (r.get("content").trim().isEmpty()) return err(10002, "请输入内容！");
		Rec i = Rec.of("accountId", r.get("admid"), "type", r.num("type", 0), "pics", MomentCommands.pics(r.get("picInvite")));
		for (String f : FIELDS) i.put(f, r.get(f));
		if (i.str("title").isEmpty()) i.put("title", r.get("sportName"));
		return ok("发布成功", item(db.add("invite", i)));
	}

	private Object list(Req r) {
		List<Rec> l = db.where("invite");
		if (!r.get("type").isEmpty()) l = db.where("invite", "type", r.get("type"));
		if (!r.get("admid").isEmpty()) l.removeIf(i -> !i.is("accountId", r.get("admid")));
		Collections.reverse(l);
		return ok(page(r, l, this::item));
	}

	private Object detail(Req r) {
		Rec i = db.get("invite", r.get("id"));
		if (i == null) return err(10021, "该邀约已删除");
		List<Object> replies = new ArrayList<>(), praises = new ArrayList<>();
		for (Rec x : db.where("invitereply", "itemId", i.str("id"))) replies.add(PsmCommands.reply(x));
		for (Rec x : db.where("invitepraise", "itemId", i.str("id")))
			praises.add(Rec.of("id", x.str("id"), "created", x.num("created"), "account", PsmCommands.user(x.str("accountId"))));
		return ok(item(i).set("replyList", replies).set("priseList", praises));
	}

	private Object delete(Req r) {
		Rec i = db.get("invite", r.get("nid"));
		if (i == null) return err(10021, "该邀约已删除");
		if (!i.is("accountId", r.get("aid"))) return err(10015, "只能删除自己的邀约");
		db.remove("invite", "id", i.str("id"));
		db.remove("invitereply", "itemId", i.str("id"));
		db.remove("invitepraise", "itemId", i.str("id"));
		return ok("删除成功", null);
	}

	private Object reply(Req r) {
		Rec i = db.get("invite", r.get("nid"));
		if (i == null) return err(10021, "该邀约已删除");
		if (db.get("user", r.get("aid")) == null) return err(10006, "请先登录");
		if (r.get("content").trim().isEmpty()) return err(10002, "请输入留言内容！");
		Rec x = db.add("invitereply", Rec.of("itemId", i.str("id"), "accountId", r.get("aid"), "content", r.get("content")));
		MomentCommands.notice("invite", i, r.get("aid"), "reply", r.get("content"));
		return ok("留言成功", PsmCommands.reply(x));
	}

	/** A reply is deleted by its author or by the invitation's author. */
	private Object deleteReply(Req r) {
		Rec x = db.get("invitereply", r.get("id"));
		if (x == null) return err(10021, "留言不存在");
		Rec i = db.get("invite", x.str("itemId"));
		if (!x.is("accountId", r.get("aid")) && (i == null || !i.is("accountId", r.get("aid")))) return err(10015, "无权删除该留言");
		db.remove("invitereply", "id", x.str("id"));
		return ok("删除成功", null);
	}

	private Object praise(Req r) {
		Rec i = db.get("invite", r.get("nid"));
		if (i == null) return err(10021, "该邀约已删除");
		if (db.get("user", r.get("aid")) == null) return err(10006, "请先登录");
		if (db.first("invitepraise", "itemId", i.str("id"), "accountId", r.get("aid")) != null) return err(10014, "您已经感兴趣了");
		Rec x = db.add("invitepraise", Rec.of("itemId", i.str("id"), "accountId", r.get("aid")));
		MomentCommands.notice("invite", i, r.get("aid"), "praise", "");
		return ok("感兴趣成功", Rec.of("id", x.str("id"), "created", x.num("created"), "account", PsmCommands.user(r.get("aid")),
				"invite", Rec.of("id", i.str("id"), "count", db.count("invitepraise", "itemId", i.str("id")))));
	}

	/** Replies and praises on the invitations of user id, as a plain array (isvalid=1: the unseen ones). */
	private Object messages(Req r) {
		if (db.get("user", r.get("id")) == null) return err(10103, "用户不存在");
		Rec p = page(r, MomentCommands.messages(r.get("id"), "Invite", r.get("isvalid").equals("1")), MomentCommands::message);
		return ok(p.get("results"));
	}
}
