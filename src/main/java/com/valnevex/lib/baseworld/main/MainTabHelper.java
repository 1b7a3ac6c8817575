package com.valnevex.lib.baseworld.main;

/** Placeholder until the main tab frame comes in: it holds the tab marks. */
public class MainTabHelper {
	private static final MainTabHelper instance = new MainTabHelper();

	public static MainTabHelper getInstance() {
		return instance;
	}

	public void setTips(int tabIndex, boolean show) {
	}
}
