/*
 * Draws a pill-shaped bar whose fill and centred label come from two values, a state code and a
 * progress percent. Each setter stores its value and invalidates so that onDraw repaints. onDraw
 * paints the grey rounded background first, then the same rounded shape in blue clipped to the
 * filled fraction, then the label on top. The fill follows progress only while downloading or
 * paused, is full once finished or installed, and is empty for any other state.
 */
package com.elnevan.lite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The download button of an app ad: a rounded bar filled up to the progress, labelled by state
 * (101 download, 102 downloading with the percent, 103 paused, 104 downloaded, 105 installed).
 */
public class CustomProgressBar extends View {
    private static final int STATE_IDLE = 101;
    private static final int STATE_DOWNLOADING = 102;
    private static final int STATE_PAUSED = 103;
    private static final int STATE_FINISHED = 104;
    private static final int STATE_INSTALLED = 105;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state;
    private int progress;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setColor(Color.parseColor("#3C99FA"));
        textPaint.setColor(Color.parseColor("#242424"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    /** The downloaded percent, 0 to 100. */
    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 stores 100 and -5 stores 0; the clip width in onDraw relies on
        // this range.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    private String label() {
        // Any state not listed, including 0 before setState is first called, falls to the default
        // download label.
        switch (state) {
            case STATE_DOWNLOADING:
                return progress + "%";
            case STATE_PAUSED:
                return "继续下载";
            case STATE_FINISHED:
                return "立即安装";
            case STATE_INSTALLED:
                return "立即打开";
            default:
                return "立即下载";
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // A paused bar keeps its partial fill at the last progress; an unknown state draws no fill
        // at all.
        int filled = state == STATE_DOWNLOADING || state == STATE_PAUSED ? progress
                : state == STATE_FINISHED || state == STATE_INSTALLED ? 100 : 0;
        if (filled > 0) {
            canvas.save();
            // Clipping the full rounded shape, instead of drawing a shorter rect, keeps the
            // rounded left end; with width 200 and progress 30 the blue shows from x 0 to 60.
            canvas.clipRect(0, 0, getWidth() * filled / 100f, getHeight());
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
            canvas.restore();
        }
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the glyphs on the middle of the view.
        canvas.drawText(label(), getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
