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
 * Backend stand-in: the home screen's wall of people (the users other than the viewer, newest
 * first), one user's card (XiehouInfo's shape: the profile, whether the viewer follows them, their
 * followers, their latest partner post and each post's first picture) and the push client id a
 * user's device registers ("cid" of the user).
 */
public class LauncherCommands {
	private static Store db;

	LauncherCommands(Server s) {
		db = s.store;
		s.on("mobile/account/pagexiehou", this::wall);
		s.on("account/detail/item", this::detail);
		s.on("mobile/account/sendcid", this::clientId);
	}

	/** A user's card (XiehouInfo): the profile, whether the viewer follows it, the latest posts. */
	static Rec card(Rec u, String viewer) {
		String id = u.str("id");
		Rec c = CoreCommands.account(u).set("photos", db.where("photo", "accountId", id))
				.set("attend", db.count("follow", "ownerId", viewer, "friendId", id) > 0 ? 1 : 0)
				.set("attentioncount", db.count("follow", "friendId", id));
		List<Rec> mine = db.where("psm", "type", "partner", "accountId", id);
		Rec list = new Rec();
		for (int i = mine.size() - 1; i >= 0; i--) {
			List<?> pics = (List<?>) mine.get(i).get("pics");
			if (pics != null && !pics.isEmpty()) list.put(mine.get(i).str("id"), pics.get(0));
		}
		c.set("jiebanList", list);
		if (!mine.isEmpty()) {
			Rec last = mine.get(mine.size() - 1);
			c.set("content", last.str("content")).set("jiebanPics", last.get("pics"))
					.set("dongtaiTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(last.num("created"))));
		}
		RecommendCommands.latest(c, id);
		return c;
	}

	Object wall(Req r) {
		String viewer = r.get("ownerId");
		List<Rec> l = new ArrayList<>();
		for (Rec u : db.where("user")) if (!u.is("id", viewer)) l.add(u);
		Collections.reverse(l);
		return ok(page(r, l, u -> card(u, viewer)));
	}

	Object detail(Req r) {
		Rec u = db.get("user", r.get("fid"));
		return u == null ? err(10006, "用户不存在") : ok(card(u, r.get("aid")));
	}

	Object clientId(Req r) {
		Rec u = db.get("user", r.get("aid"));
		if (u == null) return err(10006, "用户不存在");
		u.put("cid", r.get("cid"));
		return ok("成功", null);
	}
}
