/*
 * Serializable model of one news item, filled from a JSON object with fixed key names and read
 * through getters. The fields are private with no setters, so the object is not changed after
 * construction.
 */
package com.sun.tuituizu.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One news item of the news list; its ContentID opens the full item.
 */
public class AdvertisementInfo implements Serializable {
	/**
	 * A fixed serial version id keeps serialized copies readable as long as the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private String contentID;
	private String title;
	private String from;
	private String lastEditDate;
	private String imageUrl;

	public AdvertisementInfo(JSONObject obj) {
		// optString yields a non-null string even when a key is absent, so no getter ever returns
		// null.
		contentID = obj.optString("ContentID");
		title = obj.optString("Title");
		from = obj.optString("From");
		lastEditDate = obj.optString("LastEditDate");
		imageUrl = obj.optString("ImageUrl");
	}

	public String getContentID() {
		return contentID;
	}

	public String getTitle() {
		return title;
	}

	public String getFrom() {
		return from;
	}

	public String getLastEditDate() {
		return lastEditDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
