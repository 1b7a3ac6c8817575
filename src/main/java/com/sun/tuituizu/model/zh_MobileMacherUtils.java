package com.sun.tuituizu.model;

/**
 * Mainland China mobile number check: 11 digits, 13x to 19x.
 */
public class zh_MobileMacherUtils {
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}
