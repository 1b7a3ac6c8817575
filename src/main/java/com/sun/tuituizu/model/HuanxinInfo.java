package com.sun.tuituizu.model;

/**
 * A chat user's display info: chat user name (hx_id), the app's user id, nickname and picture
 * (an image URL, or a drawable id as text for the local message senders).
 */
public class HuanxinInfo {
	private String hx_id;
	private String user_id;
	private String nickname;
	private String picture;

	public void setHx_id(String hx_id) {
		this.hx_id = hx_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getHx_id() {
		return hx_id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPicture() {
		return picture;
	}
}
