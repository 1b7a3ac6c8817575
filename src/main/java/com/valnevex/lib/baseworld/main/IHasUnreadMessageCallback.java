package com.valnevex.lib.baseworld.main;

/**
 * Told when new unread messages have arrived (see BaseApplication.setGetNewMessageCallback).
 */
public interface IHasUnreadMessageCallback {
	void onGet();
}
