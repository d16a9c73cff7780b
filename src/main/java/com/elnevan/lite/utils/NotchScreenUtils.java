package com.elnevan.lite.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class NotchScreenUtils {
    /** Whether the screen has a display cutout (API 28 and later report it). */
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
