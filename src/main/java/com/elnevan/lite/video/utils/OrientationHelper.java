/*
 * Follows the sensor angle through an OrientationEventListener and asks the activity for portrait,
 * landscape or reverse landscape only when the angle lies within ten degrees of one of those
 * positions. requestedOrientation remembers the last request, so repeated readings in the same
 * band make no new call. waitForUpright blocks every request until a reading near 0 degrees clears
 * it. enable starts listening only where the device can detect orientation.
 */
package com.elnevan.lite.video.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * Turns the activity with the device while enabled: held sideways it goes to landscape, held
 * upright back to portrait. After setPortrait, landscape waits until the device was upright once.
 */
public class OrientationHelper {
    private Activity activity;
    private OrientationEventListener listener;
    private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private boolean waitForUpright;

    public OrientationHelper(Activity activity) {
        this.activity = activity;
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int angle) {
                if (angle == ORIENTATION_UNKNOWN) {
                    return;
                }
                int orientation;
                // Examples: 355 or 5 gives portrait, 90 gives reverse landscape, and 270 gives
                // landscape. Readings of 45 or exactly 80 return early, keeping whatever was
                // requested last.
                if (angle > 350 || angle < 10) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    // The flag is cleared before the check below, so the upright reading itself
                    // may request portrait.
                    waitForUpright = false;
                } else if (angle > 80 && angle < 100) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (angle > 260 && angle < 280) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    return;
                }
                if (orientation != requestedOrientation && !waitForUpright) {
                    requestOrientation(orientation);
                }
            }
        };
    }

    private void requestOrientation(int orientation) {
        requestedOrientation = orientation;
        activity.setRequestedOrientation(orientation);
    }

    public void enable() {
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    public void disable() {
        listener.disable();
    }

    public boolean isPortrait() {
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setPortrait() {
        // Portrait is requested at once, even though further requests now wait for an upright
        // reading.
        waitForUpright = true;
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
