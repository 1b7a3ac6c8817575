package server;

import static server.Server.err;
import static server.Server.ok;
import static server.Server.page;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in, the ticket shop: the scenic spots ("shopScenery", seeded; a spot open for
 * points has the same id in the points catalogue "scenery", as the app asks for it there; a spot's ticket types
 * are "ticketType" records naming it in "sceneryid"), the shop's banner ("shopBanner", by "type") and
 * the orders ("sceneryOrder", the buyer in "userId"). Order marks: 1 unpaid, 2 paid, 4 refund
 * asked, 5 refund refused, 6 refunded, 7 refund failed; the list tab 8 shows 4 to 7. The server
 * never takes a payment: an order stays unpaid until something sets its mark (only tests do).
 * An unpaid order can be paid within 24 hours of its "bookdate". The flash sales (mobile/piao/list)
 * are the points catalogue's "scenery" records of type 秒杀, answered by EventCommands.
 */
public class TicketCommands {
	static final long VALID_MS = 24 * 3600 * 1000L;
	static final String MINUTE = "yyyy-MM-dd HH:mm";
	private final Store db;

	TicketCommands(Server s) {
		db = s.store;
		s.on("mobile/Scenery/getlist", this::sceneries);
		s.on("mobile/Scenery/list/gplb", this::sceneries);
		s.on("mobile/Scenery/getSceneryName", this::search);
		s.on("mobile/Tickets/getTicketsList", this::ticketTypes);
		s.on("mobile/guanggao/info", this::ads);
		s.on("mobile/SceneryOrder/setSceneryOrder", r -> alipay(book(r)));
		s.on("mobile/SceneryOrder/TencentSceneryOrder", r -> weixin(book(r)));
		s.on("mobile/SceneryOrder/setSceneryOrdertw", r -> alipay(repay(r, 1)));
		s.on("mobile/SceneryOrder/TencentSceneryOrdertw", r -> weixin(repay(r, 2)));
		s.on("mobile/SceneryOrder/getSceneryOrder", this::order);
		s.on("mobile/SceneryOrder/getlist", this::orders);
		s.on("mobile/SceneryOrder/getSceneryOrderMark", this::badges);
		s.on("mobile/SceneryOrder/falseSceneryOrder", this::refund);
		s.on("mobile/SceneryOrder/delect", this::delete);
	}

	/** A spot as the app reads it (TicketInfo): jid is the id its ticket types name. */
	private static Object spot(Rec s) {
		return new Rec(s).set("jid", s.get("id"));
	}

	Object sceneries(Req r) {
		return ok(page(r, PointCommands.newestFirst(db.where("shopScenery")), TicketCommands::spot));
	}

	Object search(Req r) {
		List<Rec> l = new ArrayList<>();
		for (Rec s : db.where("shopScenery")) if (s.str("title").contains(r.get("SceneryName"))) l.add(s);
		return ok(page(r, PointCommands.newestFirst(l), TicketCommands::spot));
	}

	Object ticketTypes(Req r) {
		return ok(page(r, db.where("ticketType", "sceneryid", r.get("sceneryid"), "isdelete", 0),
				t -> new Rec(t).set("t_ID", t.get("id"))));
	}

	/** The banner of a place ("type"); an image path of this server becomes its URL. */
	Object ads(Req r) {
		List<Object> l = new ArrayList<>();
		for (Rec a : db.where("shopBanner", "type", r.get("type")))
			l.add(Rec.of("url", a.str("url"), "imageurl", r.root + a.str("imageurl")));
		return Rec.of("results", l);
	}

	/** A new unpaid order of a ticket type at the asked price; an error Rec when refused. */
	Rec book(Req r) {
		Rec u = db.get("user", r.get("userId")), s = db.get("shopScenery", r.get("sceneryId"));
		Rec t = db.first("ticketType", "id", r.get("ticketsId"), "sceneryid", r.get("sceneryId"), "isdelete", 0);
		int n = r.num("quantity", 0);
		if (u == null) return err(10006, "请先登录");
		if (s == null || t == null) return err(10041, "门票不存在");
		if (n < 1) return err(10042, "请填写购票数量");
		if (r.get("bookingpeople").isEmpty() || !r.get("bookingmobile").matches("1\\d{10}") || r.get("playDate").isEmpty())
			return err(10002, "请填写出游人、手机号和出行日期");
		double price = Double.parseDouble(t.str(r.get("ticketsType").equals("DiscountPrice") ? "t_DiscountPrice" : "t_ConductorPrice"));
		return db.add("sceneryOrder", Rec.of("sceneryId", s.get("id"), "sceneryName", s.str("title"),
				"logourl", s.str("logourl"), "ticketsId", t.get("id"), "ticketsName", t.str("t_Name"),
				"verificationCode", CoreCommands.digits(8), "userId", u.get("id"), "userName", u.str("nickname"),
				"playDate", r.get("playDate"), "quantity", n, "trueQuantity", 0, "falseQuantity", 0,
				"refundQuantity", 0, "bookingCar", "", "bookingmobile", r.get("bookingmobile"),
				"bookingpeople", r.get("bookingpeople"), "bookdate", new SimpleDateFormat(MINUTE).format(new Date()),
				"feesCount", String.format("%.2f", price * n), "returnCount", "0.00", "bonusCount", "0.00",
				"mark", 1, "transactionStatus", r.num("transactionStatus", 1), "cancelReason", "",
				"rdate", "", "yaoqingma", "", "isdelete", 0, "cancelDate", "",
				"secdeclare", s.str("scedeclare"), "secrulespark", s.str("scerulespark"),
				"secrefundticket", s.str("secrefundticket"), "ticketplace", s.str("ticketplace"),
				"place", s.str("place"), "t_DateLimit", t.str("t_DateLimit"),
				"t_containarticle", t.str("t_containarticle")));
	}

	/** An unpaid order, still valid, to pay again with another attempt; an error Rec otherwise. */
	Rec repay(Req r, int way) throws ParseException {
		Rec o = db.get("sceneryOrder", r.get("id"));
		if (o == null) return err(10043, "订单不存在");
		if (!o.is("mark", 1)) return err(10044, "订单已支付");
		long booked = new SimpleDateFormat(MINUTE).parse(o.str("bookdate")).getTime();
		if (System.currentTimeMillis() - booked >= VALID_MS) return err(10045, "订单已经失效！");
		return o.set("transactionStatus", way);
	}

	/** The order to hand to Alipay: the app gives the string to the Alipay SDK. */
	static Object alipay(Rec o) {
		if (o.containsKey("errcode")) return o;
		return ok(Rec.of("sceneryOrderId", o.get("id"), "alipayString", "out_trade_no=" + o.get("id")
				+ "&total_amount=" + o.str("feesCount") + "&subject=" + o.str("ticketsName")));
	}

	/** The prepay order to hand to WeChat Pay; this stand-in has no merchant account to sign it. */
	static Object weixin(Rec o) {
		if (o.containsKey("errcode")) return o;
		return ok(Rec.of("id", o.get("id"), "mch_id", "", "prepay_id", "", "nonce_str", CoreCommands.digits(16),
				"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", ""));
	}

	/** An order as the app reads it (OrderInfo): the code and the paid sum only once paid. */
	static Rec view(Rec o) {
		boolean unpaid = o.is("mark", 1);
		return new Rec(o).set("verificationCode", unpaid ? "null" : o.str("verificationCode"))
				.set("payCount", unpaid ? "0.00" : o.str("feesCount"))
				// as a purchase record (ExchangeListActivity reads orders like exchanges)
				.set("jingquPiao", Rec.of("title", o.str("sceneryName"), "logourl", o.str("logourl")))
				.set("count", o.num("quantity")).set("mobilephone", o.str("bookingmobile"));
	}

	Object order(Req r) {
		Rec o = db.get("sceneryOrder", r.get("id"));
		return o == null ? err(10043, "订单不存在") : ok(view(o));
	}

	/** A user's orders of a list tab: mark 0 all, 8 the refunds (4 to 7), else that mark. */
	List<Rec> orders(String userId, int mark) {
		List<Rec> l = new ArrayList<>();
		for (Rec o : db.where("sceneryOrder", "userId", userId)) {
			long m = o.num("mark");
			if (mark == 0 || m == mark || mark == 8 && m >= 4 && m <= 7) l.add(o);
		}
		return l;
	}

	Object orders(Req r) {
		return ok(page(r, PointCommands.newestFirst(orders(r.get("userId"), r.num("mark", 0))), TicketCommands::view));
	}

	/** The counts on the shop's order tabs: unpaid, paid and refunds. */
	Object badges(Req r) {
		String id = r.get("id");
		if (db.get("user", id) == null) return err(10006, "请先登录");
		return ok(Rec.of("obligations", orders(id, 1).size(), "employ", orders(id, 2).size(),
				"reimburse", orders(id, 8).size()));
	}

	/** Asks to refund some of a paid order's unused tickets; the fee back is their share. */
	Object refund(Req r) {
		Rec o = db.get("sceneryOrder", r.get("id"));
		if (o == null) return err(10043, "订单不存在");
		if (!o.is("mark", 2)) return err(10046, "该订单不能退款");
		int n = r.num("RefundQuantity", 0);
		long unused = o.num("quantity") - o.num("trueQuantity") - o.num("falseQuantity");
		if (n < 1 || n > unused) return err(10047, "退票数量不正确");
		double fee = Double.parseDouble(o.str("feesCount")) / o.num("quantity") * n;
		o.set("mark", 4).set("refundQuantity", n).set("returnCount", String.format("%.2f", fee));
		return ok("退款申请已提交，请等待审核", null);
	}

	Object delete(Req r) {
		return db.remove("sceneryOrder", "id", r.get("id")) == 0 ? err(10043, "订单不存在") : ok("删除成功", null);
	}
}
