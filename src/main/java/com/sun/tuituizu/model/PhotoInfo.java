package com.sun.tuituizu.model;

import android.view.View;

import java.io.Serializable;

/**
 * One photo of a user's album: its server id and URL, and the thumbnail view that shows it.
 */
public class PhotoInfo implements Serializable {
	private String id;
	private String url;
	private transient View view;

	public PhotoInfo(String id, String url) {
		this.id = id;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
