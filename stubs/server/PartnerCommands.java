package server;

import static server.Server.err;
import static server.Server.ok;
import static server.Server.page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Backend stand-in: partner posts ("psm" records of type "partner", rendered by PsmCommands.item),
 * finding people (a theme matches the users whose partner posts name it), nearby people (each
 * user's last posted position, "lat"/"lng" on the user) and the encounter cards with the daily
 * count of cards viewed ("view" records). A user's "islimited" is the one account() derives
 * unless the user record holds one (2 = the real photo still under review).
 */
public class PartnerCommands {
	private static final int[] AGE_FROM = {0, 18, 23, 27, 36, 200};
	private static final String[] AGE_TO = {"18", "22", "26", "35", "36"};
	private final Store db;

	PartnerCommands(Server s) {
		db = s.store;
		s.on("partner/list", this::list);
		s.on("partner/list/save", this::save);
		s.on("partner/list/detail/*", this::detail);
		s.on("partner/list/delete/*", this::delete);
		s.on("partner/list/find/friend", this::find);
		s.on("mobile/account/near/list", this::near);
		s.on("mobile/account/image/list", this::cards);
		s.on("mobile/count", this::count);
	}

	private List<Rec> posts() {
		List<Rec> l = db.where("psm", "type", "partner");
		Collections.reverse(l);
		return l;
	}

	/** Newest first; by author (aid, else id) and by places (contained in the post's). */
	private Object list(Req r) {
		String author = r.get("aid").isEmpty() ? r.get("id") : r.get("aid");
		List<Rec> l = new ArrayList<>();
		for (Rec p : posts())
			if ((author.isEmpty() || p.is("accountId", author)) && p.str("startplace").contains(r.get("startplace"))
					&& p.str("endplace").contains(r.get("endplace"))) l.add(p);
		return ok(page(r, l, PsmCommands::item));
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Object save(Req r) {
		if (db.get("user", r.get("id")) == null) return err(10006, "请先登录");
		if (r.get("content").trim().isEmpty()) return err(10002, "请输入内容！");
		if (r.get("startplace").isEmpty() || r.get("endplace").isEmpty()) return err(10002, "请选择出发地和目的地！");
		List<String> pics = new ArrayList<>();
		for (String url : r.get("picsrcStr").split(";")) if (!url.isEmpty()) pics.add(url);
		Rec p = Rec.of("type", "partner", "accountId", r.get("id"), "content", r.get("content"), "pics", pics);
		for (String k : new String[] {"startplace", "endplace", "starttime", "endtime", "position"}) p.put(k, r.get(k));
		for (String k : new String[] {"tripnumber", "sex", "triptype", "charge"}) p.put(k, num(r.get(k)));
		return ok("发布成功", PsmCommands.item(db.add("psm", p)));
	}

	private Rec post(Req r) {
		Rec p = db.get("psm", r.tail);
		return p != null && p.is("type", "partner") ? p : null;
	}

	private Object detail(Req r) {
		Rec p = post(r);
		return p == null ? err(10021, "结伴信息不存在") : ok(PsmCommands.item(p));
	}

	private Object delete(Req r) {
		Rec p = post(r);
		if (p == null) return err(10021, "结伴信息不存在");
		db.remove("psm", "id", p.get("id"));
		db.remove("reply", "itemId", p.get("id"));
		db.remove("praise", "itemId", p.get("id"));
		return ok("删除成功", null);
	}

	/** Users newest first, by theme (partnerTag), sex, age band (sent as its upper bound; no age, no band) and address. */
	private Object find(Req r) {
		String tag = r.get("partnerTag"), band = r.get("age");
		int b = List.of(AGE_TO).indexOf(band);
		List<Rec> l = new ArrayList<>();
		for (Rec u : db.where("user")) {
			Rec a = CoreCommands.account(u);
			int age = num(a.str("age"));
			if (!r.get("sex").isEmpty() && !u.is("sex", r.get("sex"))) continue;
			if (!band.isEmpty() && (b < 0 || age == 0 || age < AGE_FROM[b] || age >= AGE_FROM[b + 1])) continue;
			if (!u.str("address").contains(r.get("address"))) continue;
			if (!tag.isEmpty() && db.where("psm", "type", "partner", "accountId", u.get("id")).stream()
					.noneMatch(p -> p.str("content").contains(tag))) continue;
			l.add(a);
		}
		Collections.reverse(l);
		return ok(page(r, l, a -> a));
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double p = Math.PI / 180, h = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
				+ Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lng2 - lng1) * p / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	private static double dbl(Object v) {
		try {
			return Double.parseDouble(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Keeps the user's position, then answers the other users with a position, nearest first. */
	private Object near(Req r) {
		Rec me = db.get("user", r.get("id"));
		if (me == null) return err(10006, "请先登录");
		double lat = dbl(r.get("lat")), lng = dbl(r.get("lng"));
		me.set("lat", lat).set("lng", lng);
		List<Rec> l = new ArrayList<>();
		for (Rec u : db.where("user"))
			if (u != me && u.get("lat") != null) {
				Rec a = CoreCommands.account(u);
				l.add(Rec.of("distence", String.format(Locale.ROOT, "%.3f", km(lat, lng, dbl(u.get("lat")), dbl(u.get("lng")))),
						"high", dbl(u.get("high")), "degree", u.str("degree"), "birthday", u.str("birthday"), "account", a));
			}
		l.sort(Comparator.comparingDouble(x -> dbl(x.get("distence"))));
		return ok(l);
	}

	/** The cards of the other users who have a head picture, newest first. */
	private Object cards(Req r) {
		String viewer = r.get("ownerId");
		List<Rec> l = new ArrayList<>();
		for (Rec u : db.where("user")) if (!u.is("id", viewer) && !u.str("personPic").isEmpty()) l.add(u);
		Collections.reverse(l);
		return ok(page(r, l, u -> LauncherCommands.card(u, viewer)));
	}

	/** Counts one card viewed and answers today's count. */
	private Object count(Req r) {
		Rec u = db.get("user", r.get("id"));
		if (u == null) return err(10006, "请先登录");
		db.add("view", Rec.of("accountId", u.get("id")));
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long today = db.where("view", "accountId", u.get("id")).stream().filter(v -> v.num("created") >= day.getTimeInMillis()).count();
		Object limited = u.containsKey("islimited") ? u.get("islimited") : CoreCommands.account(u).get("islimited");
		return ok(Rec.of("count", today, "islimited", limited));
	}
}
