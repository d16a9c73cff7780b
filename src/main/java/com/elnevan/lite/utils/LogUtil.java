package com.elnevan.lite.utils;

import android.util.Log;

/**
 * The app's log lines, tagged as the caller says.
 */
public class LogUtil {
    private static final String TAG = "KuPi";

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /** A debug line made with String.format from the pattern and arguments. */
    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
