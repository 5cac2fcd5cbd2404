/*
 * Formats and parses dates with SimpleDateFormat in Locale.CHINA. A fresh formatter is built on
 * every call, so no formatter instance is shared between threads. A null Date formats to "", while
 * parsing throws ParseException on text that does not match the pattern.
 */
package com.branezo.tourist.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期转换
 */
public class DateUtil {

    /** yyyy-MM-dd，null 时为 "" */
    public static String convertDateToString(Date date) {
        return date2Str("yyyy-MM-dd", date);
    }

    /**
     * Same pattern and output as convertDateToString.
     */
    public static String convertDateToStringOnlyYMD(Date date) {
        return date2Str("yyyy-MM-dd", date);
    }

    public static String convertDateToStringChineseYMD(Date date) {
        // Produces year, month and day joined by the Chinese characters for year, month and day,
        // with two-digit month and day.
        return date2Str("yyyy年MM月dd日", date);
    }

    public static String date2Str(String pattern, Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static Date str2Date(String pattern, String str) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
    }

    /**
     * 两个日期相差的天数（按日历日计）
     */
    public static int daysBetween(Date start, Date end) throws ParseException {
        // Formatting and then re-parsing as yyyy-MM-dd drops the time of day, so the count is in
        // calendar days. For example, 23:50 on one day and 00:10 on the next give 1. Rounding
        // absorbs 23- or 25-hour days, and an end before the start gives a negative number.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long from = format.parse(format.format(start)).getTime();
        long to = format.parse(format.format(end)).getTime();
        return (int) Math.round((to - from) / (1000d * 60 * 60 * 24));
    }
}
