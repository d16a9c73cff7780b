/*
 * Routes every one-argument setCurrentItem call through the two-argument form, so a page change
 * from code either animates or jumps, depending on a flag that starts true and is changed with
 * setScrollAnimation.
 */
package com.elnevan.lite.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager whose page changes from code can jump without the scroll animation.
 */
public class CoolViewPager extends ViewPager {
    private boolean scrollAnimation = true;

    public CoolViewPager(Context context) {
        super(context);
    }

    public CoolViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollAnimation(boolean scrollAnimation) {
        this.scrollAnimation = scrollAnimation;
    }

    @Override
    public void setCurrentItem(int item) {
        // The flag is passed as smoothScroll, so with false the pager jumps straight to the item.
        super.setCurrentItem(item, scrollAnimation);
    }
}
