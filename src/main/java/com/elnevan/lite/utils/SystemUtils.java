/*
 * Looks up the app's own package once per call and turns its version name or code into a String,
 * giving an empty String when the lookup fails.
 */
package com.elnevan.lite.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version name and code as installed.
 */
public class SystemUtils {
    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package info only, which includes both version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Returning null here lets both getters fall back to "" instead of throwing.
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // The int code is returned as text, e.g. 42 becomes "42".
        return info == null ? "" : String.valueOf(info.versionCode);
    }
}
