package com.sun.tuituizu.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of the points ledger: type is 收入 (income) or 支出 (spend).
 */
public class IntegralInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String content; // 说明
	private String type; // 收入/支出
	private int coins; // 积分
	private long created; // 时间(毫秒)

	public IntegralInfo(JSONObject json) {
		id = json.optString("id");
		content = json.optString("content");
		type = json.optString("type");
		coins = json.optInt("coins");
		created = json.optLong("created");
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public int getCoins() {
		return coins;
	}

	public long getCreated() {
		return created;
	}
}
