/*
 * Formats dates as text with SimpleDateFormat in Locale.CHINA, creating a new formatter on each
 * call.
 */
package com.leaf.catchdolls.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** 时间戳(秒)转日期 */
    public static String timestamp2Date(long seconds) {
        return timestamp2Date(seconds, "yyyy-MM-dd");
    }

    public static String timestamp2Date(long seconds, String pattern) {
        // The input is in seconds, so it is multiplied by 1000 for the millisecond-based Date. The
        // formatter uses the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
