/*
 * Tints a progress bar's indeterminate and determinate drawing with one colour resource, and does
 * nothing when the context or bar is null.
 */
package com.elnevan.lite.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

/**
 * Colours a progress bar.
 */
public class ProgressBarUtils {
    public static void setProgressColor(Context context, int colorRes, ProgressBar progressBar) {
        if (context == null || progressBar == null) {
            return;
        }
        // A single-colour ColorStateList gives the same tint for every state, so pressed or
        // disabled bars look the same.
        ColorStateList color = ColorStateList.valueOf(ContextCompat.getColor(context, colorRes));
        progressBar.setIndeterminateTintList(color);
        progressBar.setProgressTintList(color);
    }
}
