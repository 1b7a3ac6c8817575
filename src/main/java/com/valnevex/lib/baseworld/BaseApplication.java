package com.valnevex.lib.baseworld;

import android.app.Activity;
import android.app.Application;

import com.valnevex.lib.baseworld.main.IHasUnreadMessageCallback;
import com.valnevex.lib.baseworld.main.MainTabHelper;

/**
 * The base library's Application: the server address, the app's version and the app-wide hooks.
 */
public class BaseApplication extends Application {
	/** The server address every command is posted under. */
	public static String mDomain;
	public static int mVersionCode;
	private static BaseApplication instance;
	private IHasUnreadMessageCallback mGetNewMessageCallback;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** Back on a tab screen: leaves the app by finishing the tab frame. */
	public void exitApp(Activity parent) {
		parent.finish();
	}

	/** Shows or hides the unread mark on a main tab, then tells the registered screen. */
	public void setTips(int tabIndex, boolean show) {
		MainTabHelper.getInstance().setTips(tabIndex, show);
		if (mGetNewMessageCallback != null) {
			mGetNewMessageCallback.onGet();
		}
	}

	/** The screen told of new messages; null unregisters it. */
	public void setGetNewMessageCallback(IHasUnreadMessageCallback callback) {
		mGetNewMessageCallback = callback;
	}
}
