/*
 * Serializable value record of an id, a creation time, a user id and a nickname. The time is kept
 * as a long and turned into display text only by getCreated.
 */
package com.sun.tuituizu.model;

import java.io.Serializable;

public class PraiseInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String id;
	private long created;
	private String userId;
	private String nickname;
	
	public PraiseInfo(String id, long created, String userId, String nickname) {
		this.id = id;
		this.created = created;
		this.userId = userId;
		this.nickname = nickname;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setCreated(long created) {
		this.created = created;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getId() {
		return id;
	}
	/**
	 * Divides created by 1000 with integer division, then formats the result with the pattern
	 * yyyy-MM-dd H:mm, so 1000 and 1999 give the same text.
	 */
	public String getCreated() {
		return parseDateTime.format(created / 1000, "yyyy-MM-dd H:mm");
	}
	public String getUserId() {
		return userId;
	}
	public String getNickname() {
		return nickname;
	}
}
