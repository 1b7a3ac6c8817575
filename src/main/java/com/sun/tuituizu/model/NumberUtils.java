package com.sun.tuituizu.model;

/**
 * Digit-only input check (SMS codes, QQ numbers).
 */
public class NumberUtils {
	public static boolean isNumber(String text) {
		return text != null && text.matches("\\d+");
	}
}
