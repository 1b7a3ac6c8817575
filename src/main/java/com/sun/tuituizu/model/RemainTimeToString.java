/*
 * Formats the time left until a future moment as H:MM:SS, taking either epoch seconds or a
 * "yyyy-MM-dd HH:mm:ss" string. Hours do not wrap at 24.
 */
package com.sun.tuituizu.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 剩余时间 小时:分钟:秒数
 *
 */
public class RemainTimeToString {
	/**
	 * 根据时间差
	 * */
	public static String toString(long secTime) {
		// secTime is in epoch seconds, and a past or current time gives "". Example: 3725 seconds
		// left gives 62 minutes and 5 seconds, which is "1:02:05".
		long currentTime = System.currentTimeMillis() / 1000;
		
		long diffSec = secTime - currentTime;
		if (diffSec <= 0) {
			return "";
		}
		int diffMin = (int) Math.floor(diffSec / 60);
		int min = diffMin % 60;
		int sec = (int) (diffSec % 60);
		int hour = (int) Math.floor(diffMin / 60);
		String struct = "%d:%02d:%02d";
		String diffTimeStr = String.format(struct, hour, min, sec);
		return diffTimeStr;
	}
	/**
	 * 根据时间
	 * */
	public static String toString(String datetime) {
		// Returns "已过期" once the moment has passed, and an empty string when the text cannot be
		// parsed. Parsing uses the device's default time zone.
		String diffTimeStr = "";
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = simpleDateFormat.parse(datetime);
			long currentTime = System.currentTimeMillis();
			
			long diffSec = (date.getTime() - currentTime) / 1000;
			if (diffSec <= 0) {
				diffTimeStr = "已过期";
			} else {
				int diffMin = (int) Math.floor(diffSec / 60);
				int min = diffMin % 60;
				int sec = (int) (diffSec % 60);
				int hour = (int) Math.floor(diffMin / 60);
				String struct = "%d:%02d:%02d";
				diffTimeStr = String.format(struct, hour, min, sec);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return diffTimeStr;
	}
}
