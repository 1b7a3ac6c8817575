/*
 * Reads one red bag from the server's JSON. Its id, points, message and state come from the top
 * level. The sender's and receiver's id, nickname and picture come from the nested "send" and
 * "recieve" objects. Only state has a setter after parsing.
 */
package com.sun.tuituizu.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A red bag of points sent from one user to another. state 1 means the receiver has opened it.
 */
public class RedBagInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id; // 红包ID
	/**
	 * Kept as text, because optString turns a number such as 5 into "5" and a missing key into "".
	 */
	private String coin; // 积分
	private String words; // 留言
	private int state; // 0 未领取, 1 已领取

	private String sendId;
	private String sendNickName;
	private String sendPersonPic;
	private String recieveId;
	private String recieveNickName;
	private String recievePersonPic;

	public RedBagInfo(JSONObject json) {
		id = json.optString("id");
		coin = json.optString("coin");
		words = json.optString("words");
		state = json.optInt("state");
		JSONObject send = json.optJSONObject("send");
		// Without a "send" object the three sender fields stay null rather than "". The same holds
		// for "recieve" below.
		if (send != null) {
			sendId = send.optString("id");
			sendNickName = send.optString("nickname");
			sendPersonPic = send.optString("personPic");
		}
		JSONObject recieve = json.optJSONObject("recieve");
		if (recieve != null) {
			recieveId = recieve.optString("id");
			recieveNickName = recieve.optString("nickname");
			recievePersonPic = recieve.optString("personPic");
		}
	}

	public String getId() {
		return id;
	}

	public String getCoin() {
		return coin;
	}

	public String getWords() {
		return words;
	}

	public int getState() {
		return state;
	}

	/**
	 * Changes only this copy, so isOpen turns true after setState(1); nothing here tells the
	 * server.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public boolean isOpen() {
		return state == 1;
	}

	public String getSendId() {
		return sendId;
	}

	public String getSendNickName() {
		return sendNickName;
	}

	public String getSendPersonPic() {
		return sendPersonPic;
	}

	public String getRecieveId() {
		return recieveId;
	}

	public String getRecieveNickName() {
		return recieveNickName;
	}

	public String getRecievePersonPic() {
		return recievePersonPic;
	}
}
