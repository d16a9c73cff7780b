/*
 * Forwards every global layout pass to the executor field, which rechecks the window's visible
 * height.
 */
package com.elnevan.lite.utils;

import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    WindowSoftModeAdjustResizeExecutor executor;

    @Override
    public void onGlobalLayout() {
        executor.adjustForVisibleHeight();
    }
}
