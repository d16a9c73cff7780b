/*
 * On each onDraw, fills a right triangle whose corners are the view's top-left, top-right and
 * bottom-right, then draws the text rotated 45 degrees inside that triangle. The three setters
 * change only the text or a paint and then invalidate, so a new colour or text shows on the next
 * draw.
 */
package com.elnevan.lite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A corner tag: a triangle in the top-right corner with a short text along its slant (e.g. 热门).
 */
public class SlantedTextView extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String text = "";

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.parseColor("#FF3333"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        // Null becomes an empty string, so drawText never receives null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setSlantedBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The path is rebuilt from the current size on every draw, so the triangle follows
        // resizes; reset discards the previous one.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, backgroundPaint);
        // The text runs along the middle of the triangle, turned 45 degrees.
        canvas.save();
        // In a 100 by 100 view the origin is (65, 35), on the line from the middle of the slanted
        // edge toward the top-right corner, and rotating by 45 makes the text run parallel to that
        // edge.
        canvas.translate(w * 0.65f, h * 0.35f);
        canvas.rotate(45);
        // The CENTER alignment centres the text horizontally on the origin, and half of descent
        // plus ascent centres it vertically.
        canvas.drawText(text, 0, -(textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.restore();
    }
}
