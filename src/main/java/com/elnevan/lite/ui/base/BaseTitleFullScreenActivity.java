package com.elnevan.lite.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.elnevan.lite.utils.StatusBarUtil;

/**
 * The base of the full-screen pages: the content runs under a transparent status bar, the page
 * can hide the status bar altogether (enterFullScreen) and sets its orientation from
 * getScreenMode.
 */
public abstract class BaseTitleFullScreenActivity extends BaseTitleActivity {
    /** The requested orientation, an ActivityInfo.SCREEN_ORIENTATION_ value; unspecified keeps the manifest's. */
    protected int screenMode = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /** Ids of the page's top and bottom bars, 0 for none. The top bar is moved below the status bar. */
    protected int topBarId;
    protected int bottomBarId;
    /** Set while the page handles a rotation itself, so onConfigurationChanged leaves it alone. */
    public boolean ignoreOrientationChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getScreenMode() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(getScreenMode());
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    public int getScreenMode() {
        return screenMode;
    }

    public int getTopBarId() {
        return topBarId;
    }

    public int getBottomBarId() {
        return bottomBarId;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (isFullScreen() && getTopBarId() != 0) {
            View topBar = findViewById(getTopBarId());
            if (topBar != null) {
                topBar.setPadding(topBar.getPaddingLeft(), StatusBarUtil.getStatusBarHeight(this),
                        topBar.getPaddingRight(), topBar.getPaddingBottom());
            }
        }
    }

    /** Hides the status bar, e.g. while a video plays in landscape. */
    public void enterFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void exitFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Whether the page shows a feed; pages with one say so. */
    public boolean isFeedEnabled() {
        return false;
    }

    /** Whether the page's list is empty. */
    public boolean isEmptyList() {
        return true;
    }
}
