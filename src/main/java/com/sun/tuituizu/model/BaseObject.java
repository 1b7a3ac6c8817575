package com.sun.tuituizu.model;

import java.io.Serializable;

/**
 * A record the server identifies by id: invitations, moments and theme events share it, so
 * one list (a user's feed) can hold them all.
 */
public class BaseObject implements Serializable {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
