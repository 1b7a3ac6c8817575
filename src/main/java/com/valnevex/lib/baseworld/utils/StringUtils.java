package com.valnevex.lib.baseworld.utils;

public class StringUtils {

    /** Keeps only letters, digits and Chinese characters (for names). */
    public static String filter(String str) {
        return str.replaceAll("[^a-zA-Z0-9\\u4E00-\\u9FA5]", "").trim();
    }
}
