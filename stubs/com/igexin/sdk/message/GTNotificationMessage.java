package com.igexin.sdk.message;

import java.io.Serializable;

/** Stand-in for Getui's notification message (a push server's SDK): a notification shown or tapped. */
public class GTNotificationMessage implements Serializable {
	private final String title;

	public GTNotificationMessage(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
