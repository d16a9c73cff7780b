package com.elnevan.lite.utils;

import android.app.Activity;
import android.content.Context;

import com.elnevan.lite.KuPiApplication;

/**
 * Checks on the state of an activity and on the app's running activities.
 */
public class ActivityUtils {

    /** True when there is no context, or when its activity is finishing or destroyed. */
    public static boolean isActivityDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = CommonUtils.getActivity(context);
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }

    /** True when there is no context, or when its activity is finishing. */
    public static boolean isActivityFinished(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = CommonUtils.getActivity(context);
        return activity != null && activity.isFinishing();
    }

    /** Whether an activity of the class is running in the app. */
    public static boolean isActivityExist(Context context, Class<?> activityClass) {
        for (Activity activity : KuPiApplication.getActivities()) {
            if (activity.getClass() == activityClass && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /** The number of running activities of the app. */
    public static int getActivityCount(Context context) {
        return KuPiApplication.getActivities().size();
    }
}
