package com.elnevan.lite.utils;

import android.text.TextUtils;

/**
 * Formats counts for display: up to 9999 as they are, larger ones in units of ten thousand (万).
 */
public class NumberUtils {
    public static String formatCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return "0";
        }
        long value;
        try {
            value = Long.parseLong(count.trim());
        } catch (NumberFormatException e) {
            return count;
        }
        if (value < 10000) {
            return String.valueOf(value);
        }
        String text = String.format(java.util.Locale.US, "%.1f", value / 10000.0);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + "万";
    }
}
