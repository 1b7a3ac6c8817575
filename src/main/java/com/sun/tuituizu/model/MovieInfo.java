package com.sun.tuituizu.model;

import org.json.JSONObject;

/**
 * A movie that an invitation can name: id and name.
 */
public class MovieInfo extends BaseObject {
	private static final long serialVersionUID = 1L;

	private String name;

	public MovieInfo(JSONObject obj) {
		setId(obj.optString("id"));
		name = obj.optString("name");
	}

	public String getName() {
		return name;
	}
}
