package com.elnevan.lite.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The thin horizontal bar that shows how far a web page has loaded.
 */
public class MyProgressBar extends ProgressBar {
    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setProgressTintList(ColorStateList.valueOf(Color.parseColor("#FFD400")));
        setProgressBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
    }
}
