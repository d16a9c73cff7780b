/*
 * Keeps a layout height in step with the window's visible height: adjustForVisibleHeight measures
 * the visible frame and, only when it differs from the stored value, writes it into the stored
 * FrameLayout params and asks the host view to lay out again.
 */
package com.elnevan.lite.utils;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

public class WindowSoftModeAdjustResizeExecutor {
    private int visibleHeight;
    private View hostView;
    private FrameLayout.LayoutParams layoutParams;


    final void adjustForVisibleHeight() {
        int nowVisibleHeight = getVisibleHeight();
        if (nowVisibleHeight != visibleHeight) {
            int hostViewHeight = hostView.getRootView().getHeight();
            int heightDiff = hostViewHeight - nowVisibleHeight;
            // The root height cancels out, leaving nowVisibleHeight: e.g. root 1920, visible 1200,
            // diff 720, so height 1200.
            layoutParams.height = hostViewHeight - heightDiff;
            hostView.requestLayout();
            visibleHeight = nowVisibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect tempRect = new Rect();
        hostView.getWindowVisibleDisplayFrame(tempRect);
        if (Build.VERSION.SDK_INT < 21) {
            return tempRect.bottom - tempRect.top;
        } else {
            return tempRect.bottom;
        }
    }
}
