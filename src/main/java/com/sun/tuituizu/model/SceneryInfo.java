package com.sun.tuituizu.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A scenic ticket offered for points, a flash sale or a voucher (mobile/piao/list,
 * mobile/piao/item/{id}). Times are in ms. serverTime is the server's clock when the record was
 * sent and currentTime the device's clock when it came, so the screens count down in server time.
 */
public class SceneryInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String address;
	private String takeWay;
	private String previewPic;
	private String price;
	private int jifen;
	private int voucherEnable;
	private String voucherPrice;
	private String jianjie;
	private String piaoname;
	private int countlimit;
	private String dpUrl;
	private long spikeTime;
	private long spikeStartTime;
	private long spikeEndTime;
	private long serverTime;
	private long currentTime;

	public SceneryInfo(JSONObject jo) {
		id = jo.optString("id");
		name = jo.optString("title");
		address = jo.optString("place");
		takeWay = jo.optString("ticketplace");
		previewPic = jo.optString("logourl");
		price = jo.optString("price");
		jifen = jo.optInt("jifen");
		voucherEnable = jo.optInt("voucherEnable");
		voucherPrice = jo.optString("voucherPrice");
		jianjie = jo.optString("jianjie");
		piaoname = jo.optString("piaoname");
		countlimit = jo.optInt("countlimit");
		dpUrl = jo.optString("dpUrl");
		spikeTime = jo.optLong("spikeTime");
		spikeStartTime = jo.optLong("spikeStartTime");
		spikeEndTime = jo.optLong("spikeEndTime");
		currentTime = System.currentTimeMillis();
		serverTime = jo.optLong("serverTime", currentTime);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTakeWay() {
		return takeWay;
	}

	public String getPreviewPic() {
		return previewPic;
	}

	public String getPrice() {
		return price;
	}

	public int getJifen() {
		return jifen;
	}

	public int getVoucherEnable() {
		return voucherEnable;
	}

	public String getVoucherPrice() {
		return voucherPrice;
	}

	public String getJianjie() {
		return jianjie;
	}

	public String getPiaoname() {
		return piaoname;
	}

	/** 0: no tickets can be exchanged now. */
	public int getCountlimit() {
		return countlimit;
	}

	/** The page where the ticket can be bought, or "". */
	public String getDpUrl() {
		return dpUrl;
	}

	/** From this time on the sale is announced. */
	public long getSpikeTime() {
		return spikeTime;
	}

	public long getSpikeStartTime() {
		return spikeStartTime;
	}

	public long getSpikeEndTime() {
		return spikeEndTime;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}
}
