package com.elnevan.lite.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times, dates, durations and countdowns for display.
 */
public class TimeUtils {
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** A moment (milliseconds) relative to now: 刚刚, N分钟前, N小时前, N天前, then the date. */
    public static String formatTimestamp(long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        if (diff < 7 * 24 * 60 * 60 * 1000L) {
            return diff / (24 * 60 * 60 * 1000L) + "天前";
        }
        return formatDate(millis);
    }

    /** A duration in seconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** The remaining time (milliseconds) as hours, minutes and seconds in the given format. */
    public static String formatCountdown(String format, long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, format, seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static String formatCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    public static String getCurrentWeekday() {
        return WEEKDAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** A moment (milliseconds) as year-month-day, e.g. 2019-05-01. */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** A year-month-day date as sent to the server, e.g. 2019-05-01. */
    public static String toDateString(String date) {
        Date parsed = parse(date);
        return parsed == null ? date : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(parsed);
    }

    /** A year-month-day date as shown, e.g. 2019年05月01日. */
    public static String toDisplayDate(String date) {
        Date parsed = parse(date);
        return parsed == null ? date : new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(parsed);
    }

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
