/*
 * Serializable record of one reply built from a JSON object. The id, content and time come from
 * the top level, the author's id, picture and nickname come from the nested "account" object, and
 * an optional target nickname comes from "touser". It also holds a View that callers attach with
 * setView.
 */
package com.sun.tuituizu.model;

import android.view.View;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String id;
	private String content;
	private String replytime;
	private String userId;
	private String nickname;
	private String personPic;
	private String toUserNiceName;
	
	private View view;
	/**
	 * The "touser" lookup runs before the try block, so its result is kept even when a required
	 * key fails. toUserNiceName stays null without "touser" and is empty when that object has no
	 * nickname. Inside the try, the first missing key stops parsing: a missing "account", for
	 * example, leaves userId, personPic and nickname null.
	 */
	public ReplyInfo(JSONObject data) {
		JSONObject toUser = data.optJSONObject("touser");
		if (toUser != null) toUserNiceName = toUser.optString("nickname");
		try {
			setId(data.getString("id"));
			setContent(data.getString("content"));
			setReplytime(data.getString("replytime"));
			JSONObject account = data.getJSONObject("account");
			setUserId(account.getString("id"));
			setPersonPic(account.getString("personPic"));
			setNickname(account.getString("nickname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getReplytime() {
		return replytime;
	}
	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPersonPic() {
		return personPic;
	}
	public void setPersonPic(String personPic) {
		this.personPic = personPic;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getToUserNiceName() {
		return toUserNiceName;
	}
	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
	
}
