package com.sun.tuituizu;

import com.sun.tuituizu.model.UserInfo;
import com.valnevex.lib.baseworld.BaseApplication;

/**
 * The app's Application: sets the server address and the version for the base library, and logs
 * the last user in again at start.
 */
public class AppApplication extends BaseApplication {
	/** The production server; the system property tuituizu.domain points the app at another one. */
	public static final String PRODUCTION_DOMAIN = "http://203.0.113.19:8080/tuituizu/";
	/** The nickname the chat shows for the current user. */
	public static String currentUserNick = "";
	/** The push client id Getui gave this device. */
	public static String cid;
	/** Push notifications not yet opened: the launcher badge's count. */
	public static int msgCount;

	/** The app id registered with WeChat Pay: the project holds none, so it is to be filled in. */
	public static String WXPay_APPID = "";
	/** The customer-service line that an order's detail dials (a placeholder number). */
	public static String SERVICE_TEL_NUMBER = "400-000-0000";

	static {
		mDomain = System.getProperty("tuituizu.domain", PRODUCTION_DOMAIN);
		mVersionCode = BuildConfig.VERSION_CODE;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		UserInfo.autoLogin(this);
	}
}
