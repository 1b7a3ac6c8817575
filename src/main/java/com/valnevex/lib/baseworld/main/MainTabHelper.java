package com.valnevex.lib.baseworld.main;

/**
 * Lets any screen reach the running MainTabFrame: switch its tab, show a tab's unread dot,
 * set a tab's login-button caption.
 */
public class MainTabHelper {
	private static MainTabHelper instance;
	private MainTabFrame frame;

	public static MainTabHelper getInstance() {
		if (instance == null) {
			instance = new MainTabHelper();
		}
		return instance;
	}

	void setFrame(MainTabFrame frame) {
		this.frame = frame;
	}

	public void changeVIew(int tabIndex) {
		if (frame != null) {
			frame.changeView(tabIndex);
		}
	}

	public void setTips(int tabIndex, boolean show) {
		if (frame != null) {
			frame.setTips(tabIndex, show);
		}
	}

	public void setTabLoginButtonCaptions(int tabIndex, String caption) {
		if (frame != null) {
			frame.setLoginButtonCaption(tabIndex, caption);
		}
	}
}
