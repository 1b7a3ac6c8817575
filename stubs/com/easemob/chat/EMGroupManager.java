package com.easemob.chat;

/** Stand-in for the Easemob chat SDK's group manager. The chat stand-in keeps no groups. */
public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** There are no stored groups to load. */
	public void loadAllGroups() {
	}
}
