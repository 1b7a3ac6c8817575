package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Easemob chat SDK's message: a text chat message between two chat users.
 * A received message counts as unread until it is marked read.
 */
public class EMMessage {
	public enum Type { TXT }

	public enum Direct { SEND, RECEIVE }

	private final Direct direct;
	private TextMessageBody body;
	private String from;
	private String to;
	private long msgTime = System.currentTimeMillis();
	private boolean unread;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Direct direct) {
		this.direct = direct;
		this.unread = direct == Direct.RECEIVE;
	}

	public static EMMessage createTxtSendMessage(String content, String to) {
		EMMessage message = new EMMessage(Direct.SEND);
		message.addBody(new TextMessageBody(content));
		message.setTo(to);
		return message;
	}

	/** A message that another user sent; it reaches its conversation through importMessage. */
	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(Direct.RECEIVE);
	}

	public Direct direct() {
		return direct;
	}

	public void addBody(TextMessageBody body) {
		this.body = body;
	}

	public TextMessageBody getBody() {
		return body;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}
}
