package com.elnevan.lite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Small helpers on contexts.
 */
public class CommonUtils {
    /** The activity a context belongs to, or null when it has none. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
