package com.sun.tuituizu.model;

/**
 * The Sina Weibo access token of the last Weibo sign-in (null after a sign-in through another
 * platform), kept for reposting to Weibo.
 */
public class SinaWeiboRepost {
	public static String token;
}
