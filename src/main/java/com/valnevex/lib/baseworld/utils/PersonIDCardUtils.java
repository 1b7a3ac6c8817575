/*
 * Checks an ID card number in a fixed order (length, digits, month, day, birth range, area code,
 * then check character) and returns the message of the first check that fails, or null. A
 * 15-character number is first widened to 17 digits, so every later check reads the same
 * positions.
 */
package com.valnevex.lib.baseworld.utils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** Checks a Chinese resident ID card number (15 or 18 characters). */
public class PersonIDCardUtils {
    private static final List<String> AREAS = Arrays.asList("11", "12", "13", "14", "15", "21", "22",
            "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50",
            "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /** Null when the number is valid, else the reason it is not. */
    public static String IDCardValidate(String idcard) {
        if (idcard == null || (idcard.length() != 15 && idcard.length() != 18)) {
            return "身份证号码长度应该为15位或18位";
        }
        // For 15 characters, "19" goes in after the sixth digit, so a two-digit year of 85 becomes
        // 1985. For 18 characters the check character is dropped.
        String ai = idcard.length() == 18 ? idcard.substring(0, 17)
                : idcard.substring(0, 6) + "19" + idcard.substring(6);
        if (!ai.matches("\\d{17}")) {
            return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字";
        }
        int year = Integer.parseInt(ai.substring(6, 10));
        int month = Integer.parseInt(ai.substring(10, 12));
        int day = Integer.parseInt(ai.substring(12, 14));
        Calendar now = Calendar.getInstance();
        if (month < 1 || month > 12) {
            return "身份证月份无效";
        }
        GregorianCalendar birth = new GregorianCalendar(year, month - 1, 1);
        // The day limit comes from the real month: year 2001, month 2 allows days 1 to 28.
        if (day < 1 || day > birth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return "身份证日期无效";
        }
        birth.set(Calendar.DAY_OF_MONTH, day);
        if (birth.after(now) || now.get(Calendar.YEAR) - year > 150) {
            return "身份证生日不在有效范围";
        }
        if (!AREAS.contains(ai.substring(0, 2))) {
            return "身份证地区编码错误";
        }
        if (idcard.length() == 18) {
            int sum = 0;
            // Each of the 17 digits is weighted and summed, and sum % 11 picks the expected last
            // character. A sum of 200 gives 200 % 11 = 2, which is 'X'; a lowercase x also passes.
            for (int i = 0; i < 17; i++) {
                sum += (ai.charAt(i) - '0') * WEIGHTS[i];
            }
            if (Character.toUpperCase(idcard.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return null;
    }
}
