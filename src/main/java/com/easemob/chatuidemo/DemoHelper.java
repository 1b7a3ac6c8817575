package com.easemob.chatuidemo;

import com.easemob.chat.EMChatManager;
import com.sun.tuituizu.model.HuanxinInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat module's helper: the chat users' display info by chat user name, the current
 * user's name and the profile manager. The chat itself runs through EMChatManager.
 */
public class DemoHelper {
	private static DemoHelper instance;

	private final Map<String, HuanxinInfo> users = new HashMap<String, HuanxinInfo>();
	private final UserProfileManager userProfileManager = new UserProfileManager();
	private String currentUserName;

	public static synchronized DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public void addUser(String hxId, HuanxinInfo user) {
		users.put(hxId, user);
	}

	/** The cached info of a chat user, or null. */
	public HuanxinInfo getUserByHX(String hxId) {
		return users.get(hxId);
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	public void setCurrentUserName(String currentUserName) {
		this.currentUserName = currentUserName;
	}

	/** The chat stand-in raises no group or contact events, so there is nothing to listen to. */
	public void registerGroupAndContactListener() {
	}

	public UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	public class UserProfileManager {
		/** Caches the logged-in chat user with the nickname given to the chat, unless known. */
		public void asyncGetCurrentUserInfo() {
			EMChatManager chat = EMChatManager.getInstance();
			String hxId = chat.getCurrentUser();
			if (hxId == null || users.containsKey(hxId)) return;
			HuanxinInfo me = new HuanxinInfo();
			me.setHx_id(hxId);
			me.setNickname(chat.getCurrentUserNick());
			addUser(hxId, me);
		}
	}
}
