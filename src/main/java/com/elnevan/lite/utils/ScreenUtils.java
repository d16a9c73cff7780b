/*
 * Converts between dp and pixels and reads screen width and height, all from a context's display
 * metrics, and turns the fullscreen window flag on or off.
 */
package com.elnevan.lite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes and dp/px conversions; a null context uses the system's display metrics.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics(Context context) {
        return context == null ? Resources.getSystem().getDisplayMetrics()
                : context.getResources().getDisplayMetrics();
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10.2 dp at
     * density 3 gives 30.6 + 0.5 = 31.1, so 31 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    /**
     * Same rounding the other way: 31 px at density 3 gives 10.33 + 0.5, so 10 dp.
     */
    public static int px2dp(Context context, float px) {
        return (int) (px / metrics(context).density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * The flag stays on the window until exitFullScreen clears it.
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void exitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
