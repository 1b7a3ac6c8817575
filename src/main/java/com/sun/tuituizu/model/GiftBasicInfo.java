package com.sun.tuituizu.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A gift of the catalogue: its picture, default words, tips and price in points.
 */
public class GiftBasicInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name; // 礼物名称
	private String url; // 礼物图片
	private String words; // 默认赠言
	private String tips; // 提示
	private int jifen; // 所需积分

	public GiftBasicInfo(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		url = json.optString("url");
		words = json.optString("words");
		tips = json.optString("tips");
		jifen = json.optInt("jifen");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getWords() {
		return words;
	}

	public String getTips() {
		return tips;
	}

	public int getJifen() {
		return jifen;
	}
}
