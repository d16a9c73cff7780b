package com.elnevan.lite.utils;

import com.elnevan.lite.KuPiApplication;

public class StringUtils {
    /** The string resource, formatted with the arguments when there are any. */
    public static String getString(int resId, Object... args) {
        return args.length == 0 ? KuPiApplication.getInstance().getString(resId)
                : KuPiApplication.getInstance().getString(resId, args);
    }
}
