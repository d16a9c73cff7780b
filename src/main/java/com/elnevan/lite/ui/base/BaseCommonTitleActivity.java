package com.elnevan.lite.ui.base;

/**
 * The base of the plain pages with the common title bar and the normal status bar.
 */
public abstract class BaseCommonTitleActivity extends BaseTitleActivity {
    /** The layout set when the page is created, or 0 to let the page set its own. */
    protected int layoutId;

    @Override
    public int getLayoutId() {
        return layoutId;
    }
}
