package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Easemob chat SDK's chat manager. No chat server can be had, so the
 * logged-in user and the conversations live in memory for the session: a sent message is
 * added to the conversation with its receiver, and a message from another user arrives
 * through importMessage (EMMessage.createReceiveMessage, setFrom, addBody), as the SDK
 * would hand it over.
 */
public class EMChatManager {
	private static final int ERROR_INVALID_USER = 1;
	private static final int ERROR_NOT_LOGGED_IN = 2;
	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	private String currentUser;
	private String currentUserNick;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Logs in any non-empty user name and password; another user's conversations are dropped. */
	public void login(String userName, String password, EMCallBack callback) {
		if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
			callback.onError(ERROR_INVALID_USER, "user name or password is empty");
			return;
		}
		if (!userName.equals(currentUser)) {
			conversations.clear();
		}
		currentUser = userName;
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		currentUserNick = null;
		conversations.clear();
		if (callback != null) callback.onSuccess();
	}

	/** The logged-in chat user name, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	public boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) return false;
		currentUserNick = nick;
		return true;
	}

	public String getCurrentUserNick() {
		return currentUserNick;
	}

	/** The conversations are already in memory. */
	public void loadAllConversations() {
	}

	public Map<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** The conversation with the given user, begun empty if there is none yet. */
	public EMConversation getConversation(String userName) {
		EMConversation conversation = conversations.get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName);
			conversations.put(userName, conversation);
		}
		return conversation;
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (currentUser == null) {
			callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		message.setFrom(currentUser);
		getConversation(message.getTo()).addMessage(message);
		callback.onSuccess();
	}

	/**
	 * Adds a message to the conversation with the other user: the sender of a received
	 * message, the receiver of a sent one.
	 */
	public void importMessage(EMMessage message, boolean addToConversation) {
		if (!addToConversation) return;
		String other = message.direct() == EMMessage.Direct.RECEIVE ? message.getFrom() : message.getTo();
		getConversation(other).addMessage(message);
	}
}
