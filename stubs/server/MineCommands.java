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
 * Backend stand-in, the "mine" screens: album photos ("photo": accountId, photoSrc), the
 * tour-guide application ("guide": accountId, the form's fields, "mark" 1 waiting, 2 refused, 3
 * accepted; the review is an operator's, so only test code changes mark), invite codes entered
 * ("invite": inviterId, inviteeId), the user search and the latest moment's picture.
 */
public class MineCommands {
	/** The profile fields searched by type 1 to 4 (nickname, phone, WeChat, QQ). */
	private static final String[] SEARCHED = {"", "nickname", "phone", "weixin", "qq"};
	private final Store db;

	MineCommands(Server s) {
		db = s.store;
		s.on("mobile/account/userinfo/photo/add/*", this::addPhotos);
		s.on("mobile/account/userinfo/photo/delete/*", this::deletePhoto);
		s.on("mobile/account/getGuide", this::guide);
		s.on("mobile/account/Guide", this::applyGuide);
		s.on("mobile/account/invite/addjilu", this::enterInviteCode);
		s.on("mobile/account/invite/jilu", this::invites);
		s.on("mobile/account/search", this::search);
		s.on("moments/last/img", this::lastMomentPicture);
	}

	/** Adds the uploaded URLs (comma separated) to the user's album and answers the new photos. */
	Object addPhotos(Req r) {
		if (db.get("user", r.tail) == null) return err(10006, "用户不存在");
		List<Rec> added = new ArrayList<>();
		for (String url : r.get("photoSrcs").split(","))
			if (!url.isBlank()) added.add(db.add("photo", Rec.of("accountId", r.tail, "photoSrc", url.trim())));
		return added.isEmpty() ? err(10002, "没有上传图片") : ok("上传成功", added);
	}

	Object deletePhoto(Req r) {
		return db.remove("photo", "id", r.tail) == 0 ? err(10021, "图片不存在") : ok("删除成功", null);
	}

	/** The state of the user's application; 10001 when there is none. */
	Object guide(Req r) {
		Rec g = db.first("guide", "accountId", r.get("id"));
		return g == null ? err(10001, "还未申请") : ok(Rec.of("mark", g.num("mark")));
	}

	Object applyGuide(Req r) {
		Rec u = db.get("user", r.get("aid"));
		if (u == null) return err(10006, "请先登录");
		for (String k : new String[] {"username", "mobile", "weixinaccount", "personCar", "profession"})
			if (r.get(k).isBlank()) return err(10002, "请填写完整的申请信息");
		Rec g = db.first("guide", "accountId", u.get("id"));
		if (g != null && g.num("mark") != 2) return err(10031, g.num("mark") == 3 ? "您已是导游" : "申请正在审核中");
		db.remove("guide", "accountId", u.get("id"));
		Rec a = Rec.of("accountId", u.get("id"), "mark", 1);
		for (String k : new String[] {"username", "mobile", "weixinaccount", "personCar", "profession"}) a.put(k, r.get(k));
		db.add("guide", a);
		u.put("isguide", 1);
		return ok("申请已提交，请等待审核", null);
	}

	/** The user (by username) names who invited them, once, and not themselves. */
	Object enterInviteCode(Req r) {
		Rec u = r.get("inviteusername").isEmpty() ? null : db.first("user", "username", r.get("inviteusername"));
		if (u == null) return err(10006, "请先登录");
		Rec inviter = db.first("user", "yqcode", r.get("yqm"));
		if (inviter == null) return err(10041, "邀请码不存在");
		if (inviter == u) return err(10042, "不能填写自己的邀请码");
		if (db.first("invite", "inviteeId", u.get("id")) != null) return err(10043, "您已填写过邀请码");
		db.add("invite", Rec.of("inviterId", inviter.get("id"), "inviteeId", u.get("id")));
		return ok("邀请码填写成功", null);
	}

	/** The people who entered the user's (inviteId) code, newest first, each with their account. */
	Object invites(Req r) {
		List<Rec> l = db.where("invite", "inviterId", r.get("inviteId"));
		Collections.reverse(l);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return ok(page(r, l, i -> {
			Rec invitee = PsmCommands.user(i.get("inviteeId"));
			return Rec.of("invitename", PsmCommands.user(i.get("inviterId")).str("nickname"), "invitedname", invitee.str("nickname"),
					"invitetime", f.format(new Date(i.num("created"))), "inviteAccount", invitee);
		}));
	}

	/**
	 * Users whose field of the asked type (1 to 4) contains the term; type 0 answers up to three
	 * of each type, grouped by type, as the screen shows a "more" row after a group of three.
	 */
	Object search(Req r) {
		String term = r.get("term").trim();
		int type = r.num("type", 0);
		List<Rec> found = new ArrayList<>();
		for (int t = 1; t < SEARCHED.length; t++) {
			if (term.isEmpty() || (type != 0 && type != t)) continue;
			int n = 0;
			for (Rec u : db.where("user"))
				if (u.str(SEARCHED[t]).contains(term) && (type != 0 || n++ < 3))
					found.add(Rec.of("id", u.get("id"), "type", t, "nickname", u.str("nickname"), "imgUrl", u.str("personPic"),
							"phone", u.str("phone"), "wxname", u.str("weixin"), "qq", u.str("qq")));
		}
		return ok(page(r, found, x -> x));
	}

	/** The first picture of the newest moment, "" when it has none. */
	Object lastMomentPicture(Req r) {
		List<Rec> l = db.where("psm", "type", "moment");
		Object pics = l.isEmpty() ? null : l.get(l.size() - 1).get("pics");
		return ok(pics instanceof List && !((List<?>) pics).isEmpty() ? String.valueOf(((List<?>) pics).get(0)) : "");
	}
}
