package com.sun.tuituizu.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A scenic spot of the ticket shop (mobile/Scenery/getlist, list/gplb, getSceneryName). jid is the
 * scenery id that mobile/Tickets/getTicketsList takes; buyType (1 retail, 2 guide price) is not
 * from the server: the list screen stamps it.
 */
public class TicketInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String jid;
	private String title;
	private String logourl;
	private String place;
	private String ticketplace;
	private double price;
	private double discountPrice;
	private double conductorPrice;
	private String piaoname;
	private String jianjie;
	private String scedeclare;
	private String scerulespark;
	private int isvalid;
	private int buyType;

	public TicketInfo(JSONObject jo) {
		id = jo.optString("id");
		jid = jo.optString("jid");
		title = jo.optString("title");
		logourl = jo.optString("logourl");
		place = jo.optString("place");
		ticketplace = jo.optString("ticketplace");
		price = jo.optDouble("price", 0);
		discountPrice = jo.optDouble("discountPrice", 0);
		conductorPrice = jo.optDouble("conductorPrice", 0);
		piaoname = jo.optString("piaoname");
		jianjie = jo.optString("jianjie");
		scedeclare = jo.optString("scedeclare");
		scerulespark = jo.optString("scerulespark");
		isvalid = jo.optInt("isvalid");
	}

	public String getId() {
		return id;
	}

	public String getJid() {
		return jid;
	}

	public String getTitle() {
		return title;
	}

	public String getLogourl() {
		return logourl;
	}

	public String getPlace() {
		return place;
	}

	public String getTicketplace() {
		return ticketplace;
	}

	public double getPrice() {
		return price;
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public double getConductorPrice() {
		return conductorPrice;
	}

	/** The booking notice (HTML). */
	public String getPiaoname() {
		return piaoname;
	}

	/** The scenic spot's introduction (HTML). */
	public String getJianjie() {
		return jianjie;
	}

	public String getScedeclare() {
		return scedeclare;
	}

	public String getScerulespark() {
		return scerulespark;
	}

	/** 1: the spot's tickets may also be had for points. */
	public int getIsvalid() {
		return isvalid;
	}

	public int getBuyType() {
		return buyType;
	}

	public void setBuyType(int buyType) {
		this.buyType = buyType;
	}
}
