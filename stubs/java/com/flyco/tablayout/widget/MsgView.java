// Stand-in for FlycoTabLayout (not served), a working replacement: the badge text of a tab, drawn on
// a pill of the background colour with an optional white stroke.
package com.flyco.tablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MsgView extends TextView {
    private final GradientDrawable background = new GradientDrawable();
    private int backgroundColor = Color.RED;
    private int strokeWidth;

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        // The XML attributes are passed on but not read here, so the stroke is always white and
        // the corners are always half the height; the library's MsgView reads its own mv_
        // attributes for colour, radius and stroke.
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        updateBackground();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        updateBackground();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        updateBackground();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBackground();
    }

    private void updateBackground() {
        background.setColor(backgroundColor);
        background.setCornerRadius(getHeight() / 2f);
        background.setStroke(strokeWidth, Color.WHITE);
        setBackground(background);
    }
}
