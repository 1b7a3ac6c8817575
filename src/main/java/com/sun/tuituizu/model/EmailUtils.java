package com.sun.tuituizu.model;

import java.util.regex.Pattern;

/**
 * Email address check for account names: name@domain.tld.
 */
public class EmailUtils {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}
}
