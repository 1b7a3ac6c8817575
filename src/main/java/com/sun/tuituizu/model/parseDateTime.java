/*
 * Static helpers that turn times into display text. They produce relative ages, hour-minute-second
 * splits of a duration, pattern-to-pattern reformatting, day counts and dates shifted by hours.
 * Parsing and formatting use a new SimpleDateFormat in the default time zone on each call.
 */
package com.sun.tuituizu.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @see 解析日期格式为(x分钟前，yyyy-mm-dd等)
 */
public class parseDateTime {
	public static String toString(String dateStr) {
		return toString(dateStr,"yyyy-MM-dd HH:mm:ss");		
	}
	/**
	 * Returns "null" for null input, and "" when parsing fails or the time is not in the past.
	 * Otherwise the age is bucketed into 刚刚, minutes, hours or days, each truncated. For example,
	 * 7300 seconds is 121 minutes and gives 2小时前, while 90000 seconds gives 1天前.
	 */
	public static String toString(String dateStr, String strFormat) {
		String retString = "";

		if(dateStr == null){
			return "null";
		}else{     
			SimpleDateFormat dateFormat =  new SimpleDateFormat(strFormat);
			long ltime = 0;
			try {
				ltime = dateFormat.parse(dateStr).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				return retString;
			}
			long now = System.currentTimeMillis();

			long total = (now-ltime)/1000; //相差的总时间，单位为秒

			if(total <= 0)
				retString  = "";
			else if(total < 60)
				retString = "刚刚";
			else { 
				int min = (int) Math.floor(total/60); //总共多少分钟

				if (total < 3600){  //在若干分钟前		
					retString = String.format("%d分钟前", min);
				}else{
					int hour = (int) Math.floor(min/60);
					if (total < 24*3600)//若干小时前
						retString = String.format("%d小时前", hour);
					else
					{
						int day = (int) Math.floor(hour/24);
						retString = String.format("%d天前", day);
					}
				}
			}
			return retString;
		}
	}
	
	/**
	 * Drops leading zero units: 3725000 ms gives sec 5, hour 1 and min 2, so 1小时2分5秒, while 65000
	 * ms gives 1分5秒.
	 */
	public static String toString(long mSecs) {
		long total = mSecs/1000;
		int sec = (int) total % 60;
		
		int hour = (int)Math.floor((total-sec)/3600);
		int min = (int)Math.floor((total-sec-hour*3600)/60);
		String retString;
		if (hour==0) {
			if (min==0) {
				retString = String.format("%d秒", sec);
			} else 				
				retString = String.format("%d分%d秒", min, sec);
		} else
		retString = String.format("%d小时%d分%d秒", hour, min, sec);
		return retString;
	}

	/**
	 * Every branch yields {hour, min, sec}, with zeros for the absent units.
	 */
	public static int[] toIntArray(long mSecs) {
		long total = mSecs/1000;
		int sec = (int) total % 60;
		
		int hour = (int)Math.floor((total-sec)/3600);
		int min = (int)Math.floor((total-sec-hour*3600)/60);
		int[] retInt;
		if (hour==0) {  //小于１小时
			if (min==0) {  //小于１分钟
				retInt = new int[]{0,0,sec};
			} else {
				retInt = new int[]{0,min,sec};
			}
		} else
		    retInt = new int[]{hour,min,sec};
		return retInt;		
	}
	
	public static String format(String dateString) {
		// Takes the 13 characters at indices 6 to 18 as epoch milliseconds, so a string shorter
		// than 19 characters makes substring throw.
		long ltime = Long.parseLong(dateString.substring(6, 19));
		Date date = new Date(ltime);
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String retStr = dateFormat.format(date);
		return retStr;
	}
	
	/**
	 * 将时间毫秒转换成yyyy-MM-dd H:mm:ss格式
	 * 
	 * @param dateString 毫秒的时间
	 * @return
	 */
	public static String format(long dateString) {
		Date date = new Date(dateString);
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
		String retStr = dateFormat.format(date);
		return retStr;
	}
	
	public static String format(long dateString,String strFormat) {
		Date date = new Date(dateString);
		DateFormat dateFormat = new SimpleDateFormat(strFormat);
		String retStr = dateFormat.format(date);
		return retStr;
	}
	
	/**
	 * 将yyyy-MM-dd H:m:s格式的时间转换成用户指定的时间格式的时间
	 * @param dateString
	 * @param strFormat 'yyyyMMdd'
	 * @return
	 */
	public static String format(String dateString, String strFormat) {
		// Input must match yyyy-MM-dd H:m:s, otherwise the result is an empty string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
		String retstr = "";
		try {
			long ltime = sdf.parse(dateString).getTime();
			sdf = new SimpleDateFormat(strFormat);
			retstr = sdf.format(new Date(ltime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return retstr;
	}
	
    /**
	 * 得到查找起始day与结束day之间的天数
	 * @param startDay
	 * @param endDay
	 * @return 返回天数
	 */
	public static int dayCount(Date startDay, Date endDay) {
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(startDay);
		// Both dates are moved to midnight so that only calendar days count. Rounding absorbs days
		// an hour short or long. From 23:00 on one day to 01:00 two days later gives 2, and an end
		// before the start gives a negative result.
		fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
		fromCalendar.set(Calendar.MINUTE, 0);
		fromCalendar.set(Calendar.SECOND, 0);
		fromCalendar.set(Calendar.MILLISECOND, 0);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(endDay);
		toCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toCalendar.set(Calendar.MINUTE, 0);
		toCalendar.set(Calendar.SECOND, 0);
		toCalendar.set(Calendar.MILLISECOND, 0);

		return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime()
				.getTime()) / (1000.0 * 60 * 60 * 24));

	}
	
	//传递一个时间和增加的时间,得到正确的时间
	 public static String getDateStr(Date date,int hours) {

	       if(date==null){
	           date = new Date();
	       }

	       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	      
	       // A null date means now. hours is widened to long before multiplying, and only the
	       // resulting date is kept: 22:00 plus 3 hours gives the next day's date.
	       Date newDate2 = new Date(date.getTime()+(long)hours*60l*60l*1000l);
	       String dateOk = "";
	      
	       SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	       dateOk = simpleDateFormat.format(newDate2);
	      
	       return dateOk;
	    }
}
