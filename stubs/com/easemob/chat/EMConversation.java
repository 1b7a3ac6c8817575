/*
 * Unlike the SDK, which keeps conversations in a local database, nothing here outlasts the
 * process.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Easemob chat SDK's conversation: the messages with one chat user, in memory. */
public class EMConversation {
	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	void addMessage(EMMessage message) {
		messages.add(message);
	}

	public String getUserName() {
		return userName;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.isUnread()) count++;
		}
		return count;
	}

	public void markAllMessagesAsRead() {
		for (EMMessage message : messages) {
			message.setUnread(false);
		}
	}
}
