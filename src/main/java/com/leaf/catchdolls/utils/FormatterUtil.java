/*
 * Turns numbers and epoch-millisecond timestamps into display text. Every number path goes through
 * the private toString, which sets HALF_UP rounding, a fixed fraction length and no grouping on a
 * fresh default-locale NumberFormat and can prefix "+"; toStringWithUnit first scales large
 * magnitudes into 万, 亿 or 万亿. Dates reuse static SimpleDateFormat instances with dot-separated
 * patterns in the default time zone.
 */
package com.leaf.catchdolls.utils;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FormatterUtil {
    private static final SimpleDateFormat yyyyMMddHHmmssFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    private static final SimpleDateFormat yyyyMMddHHmmFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    private static final SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyy.MM.dd");
    private static final SimpleDateFormat MMddFormat = new SimpleDateFormat("MM.dd");
    private static final SimpleDateFormat HHmmssFormat = new SimpleDateFormat("HH:mm:ss");
    private static final SimpleDateFormat HHmmFormat = new SimpleDateFormat("HH:mm");

    private static String toString(NumberFormat numberFormat, double value, int decimals, boolean withSign) {
        // Minimum and maximum fraction digits are set equal so the count is exact, e.g. 1.5 at 2
        // decimals prints "1.50".
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        numberFormat.setMinimumFractionDigits(decimals);
        numberFormat.setMaximumFractionDigits(decimals);
        numberFormat.setGroupingUsed(false);
        String string = numberFormat.format(value);
        // Only positive values gain "+"; zero stays bare and negatives keep the formatter's "-".
        return withSign && value > 0 ? "+".concat(string) : string;
    }

    public static String toString(double value, int decimals, boolean withSign) {
        return toString(NumberFormat.getNumberInstance(), value, decimals, withSign);
    }

    public static String toString(double value, int decimals) {
        return toString(value, decimals, false);
    }

    public static String toStringWithPercent(double value, boolean withSign) {
        // The percent instance multiplies by 100, so 0.1234 prints as 12.34 followed by the
        // locale's percent sign.
        return toString(NumberFormat.getPercentInstance(), value, 2, withSign);
    }

    public static String toStringWithPercent(double value) {
        return toStringWithPercent(value, false);
    }

    public static String toStringWithUnit(double value, int decimals, boolean withSign) {
        StringBuilder builder = new StringBuilder();
        String unit = "";
        // The tests compare magnitude so negatives scale too, e.g. 123456789 becomes "1.23亿" at 2
        // decimals; below 1e4 no unit applies and decimals fall to 0 unless a sign is wanted, so
        // 9876.5 prints "9877".
        if (value >= 1e12 || value <= -1e12) {
            value /= 1e12;
            unit = "万亿";
        } else if (value >= 1e8 || value <= -1e8) {
            value /= 1e8;
            unit = "亿";
        } else if (value >= 1e4 || value <= -1e4) {
            value /= 1e4;
            unit = "万";
        } else {
            decimals = withSign ? decimals : 0;
        }
        return builder.append(toString(value, decimals, withSign)).append(unit).toString();
    }

    public static String toStringWithUnit(double value) {
        // Defaults to two decimals with no sign.
        return toStringWithUnit(value, 2);
    }

    public static String toStringWithUnit(double value, int decimals) {
        return toStringWithUnit(value, decimals, false);
    }

    /**
     * 将时间戳转换为时间
     */
    public static String formatWithyyyyMMddHHmmss(long time) {
        return yyyyMMddHHmmssFormat.format(new Date(time));
    }

    public static String formatWithyyyyMMddHHmm(long time) {
        return yyyyMMddHHmmFormat.format(new Date(time));
    }

    public static String formatWithyyyyMMdd(long time) {
        return yyyyMMddFormat.format(new Date(time));
    }

    public static String formatWithMMdd(long time) {
        return MMddFormat.format(new Date(time));
    }

    public static String formatWithHHmmss(long time) {
        return HHmmssFormat.format(new Date(time));
    }

    public static String formatWithHHmm(long time) {
        return HHmmFormat.format(new Date(time));
    }
}
