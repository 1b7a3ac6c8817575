package com.valnevex.lib.baseworld;

import android.app.Activity;
import android.app.Application;

/**
 * The base library's Application: the server address, the app's version and the app-wide hooks.
 */
public class BaseApplication extends Application {
	/** The server address every command is posted under. */
	public static String mDomain;
	public static int mVersionCode;
	private static BaseApplication instance;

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
}
