package com.sun.tuituizu;

import com.valnevex.lib.baseworld.BaseApplication;

/**
 * The app's Application: sets the server address and the version for the base library.
 */
public class AppApplication extends BaseApplication {
	/** The production server; the system property tuituizu.domain points the app at another one. */
	public static final String PRODUCTION_DOMAIN = "http://203.0.113.19:8080/tuituizu/";

	/** The app id registered with WeChat Pay: the project holds none, so it is to be filled in. */
	public static String WXPay_APPID = "";
	/** The customer-service line that an order's detail dials (a placeholder number). */
	public static String SERVICE_TEL_NUMBER = "400-000-0000";

	static {
		mDomain = System.getProperty("tuituizu.domain", PRODUCTION_DOMAIN);
		mVersionCode = BuildConfig.VERSION_CODE;
	}
}
