package com.valnevex.lib.baseworld.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** The date that text gives in pattern, or null when it does not parse. */
    public static Date getDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Milliseconds since 1970 of text in pattern, or 0 when it does not parse. */
    public static long getStamp(String text, String pattern) {
        Date date = getDate(text, pattern);
        return date == null ? 0 : date.getTime();
    }
}
