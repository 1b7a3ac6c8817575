/*
 * Holds one gift-sending record built from a server JSON object. The constructor reads the
 * top-level id, words and created time, then the nested "gift", "send" and "recieve" objects,
 * storing each value through the plain setters. All parsing happens top to bottom in one try
 * block. The first missing required key therefore stops it: every field after that key stays null,
 * while fields read before it keep their values. The class implements Serializable with a fixed
 * serialVersionUID, and every field is a String.
 */
package com.sun.tuituizu.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftInfo implements Serializable {
	/**
	 * Fixed version id; changing it makes earlier serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2650853620412663610L;

	private String id; // 礼物赠送ID
	private String words; // 赠言
	private String giftName; // 礼物名称
	private String imageUrl; // 礼物图片链接
	private String created; // 发送时间

	private String sendUserId; // 赠送人Id
	private String sendUserNickname; // 赠送人昵称
	private String recieveUserId; // 接收人Id
	private String recieveUserNickname; // 接收人昵称

	private String sendPersonPic; // 赠送者头像
	private String recievePersonPic; // 接收者头像

	private String sendPassword; // 赠送者密码
	private String recievePassword; // 接收者密码

	/**
	 * json must be non-null: a null argument throws NullPointerException on the first getString,
	 * and the JSONException handler below does not catch that.
	 */
	public GiftInfo(JSONObject json) {
		try {
			setId(json.getString("id"));
			setWords(json.getString("words"));
			// "created" must be readable as a long. It is passed through parseDateTime.format, so
			// the field holds formatted text rather than the raw number.
			setCreated(parseDateTime.format(json.getLong("created")));

			// getJSONObject throws if "gift" is missing or not an object, which also skips the
			// sender and receiver sections.
			JSONObject giftJson = json.getJSONObject("gift");
			setGiftName(giftJson.getString("name"));
			setImageUrl(giftJson.getString("url"));

			JSONObject sendJson = json.getJSONObject("send");
			setSendUserId(sendJson.getString("id"));
			setSendUserNickname(sendJson.getString("nickname"));
			// optString returns an empty string instead of throwing when personPic is absent, so a
			// missing picture does not abort parsing; the password on the next line is still
			// required.
			setSendPersonPic(sendJson.optString("personPic"));
			setSendPassword(sendJson.getString("password"));

			// The key is spelled "recieve" and must match the server's JSON exactly, as must
			// "send" above.
			JSONObject receiveJson = json.getJSONObject("recieve");
			setRecieveUserId(receiveJson.getString("id"));
			setRecieveUserNickname(receiveJson.getString("nickname"));
			setRecievePersonPic(receiveJson.optString("personPic"));
			setRecievePassword(receiveJson.getString("password"));
		} catch (JSONException e) {
			// Failures are only logged, so the caller gets a partly filled object rather than an
			// exception, and any getter may return null.
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public String getSendUserNickname() {
		return sendUserNickname;
	}

	public void setSendUserNickname(String sendUserNickname) {
		this.sendUserNickname = sendUserNickname;
	}

	public String getRecieveUserNickname() {
		return recieveUserNickname;
	}

	public void setRecieveUserNickname(String recieveUserNickname) {
		this.recieveUserNickname = recieveUserNickname;
	}

	public String getRecieveUserId() {
		return recieveUserId;
	}

	public void setRecieveUserId(String recieveUserId) {
		this.recieveUserId = recieveUserId;
	}

	public String getSendPersonPic() {
		return sendPersonPic;
	}

	public void setSendPersonPic(String sendPersonPic) {
		this.sendPersonPic = sendPersonPic;
	}

	public String getRecievePersonPic() {
		return recievePersonPic;
	}

	public void setRecievePersonPic(String recievePersonPic) {
		this.recievePersonPic = recievePersonPic;
	}

	public String getSendPassword() {
		return sendPassword;
	}

	public void setSendPassword(String sendPassword) {
		this.sendPassword = sendPassword;
	}

	public String getRecievePassword() {
		return recievePassword;
	}

	public void setRecievePassword(String recievePassword) {
		this.recievePassword = recievePassword;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
