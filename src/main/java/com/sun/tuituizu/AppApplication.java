package com.sun.tuituizu;

import com.valnevex.lib.baseworld.BaseApplication;

/**
 * The app's Application: sets the server address and the version for the base library.
 */
public class AppApplication extends BaseApplication {
	/** The production server; the system property tuituizu.domain points the app at another one. */
	public static final String PRODUCTION_DOMAIN = "http://203.0.113.19:8080/tuituizu/";
	/** The push client id Getui gave this device. */
	public static String cid;
	/** Push notifications not yet opened: the launcher badge's count. */
	public static int msgCount;

	static {
		mDomain = System.getProperty("tuituizu.domain", PRODUCTION_DOMAIN);
		mVersionCode = BuildConfig.VERSION_CODE;
	}
}
