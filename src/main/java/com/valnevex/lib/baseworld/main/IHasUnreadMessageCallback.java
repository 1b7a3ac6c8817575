package com.valnevex.lib.baseworld.main;

/** Told when new unread messages have arrived. */
public interface IHasUnreadMessageCallback {
	void onGet();
}
