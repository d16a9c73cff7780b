package com.elnevan.lite.ui.home.fragment.task.sub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.elnevan.lite.R;
import com.elnevan.lite.utils.ScreenUtils;

/**
 * Round floating badge of the reading task: a ring that fills with the reading time of the current
 * round and, in its middle, the number of rounds finished.
 */
public class TaskFloatView extends View {
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF ringBounds = new RectF();
    private float progress;
    private int rounds;

    public TaskFloatView(Context context) {
        super(context);
        int ringWidth = ScreenUtils.dp2px(context, 4);
        circlePaint.setColor(ContextCompat.getColor(context, R.color.color_333333));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.color_9c9c9c));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.color_FFDD00));
        textPaint.setColor(ContextCompat.getColor(context, R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ScreenUtils.dp2px(context, 14));
    }

    /**
     * progress is the filled part of the ring, 0 to 1.
     */
    void setProgress(float progress, int rounds) {
        this.progress = progress;
        this.rounds = rounds;
        invalidate();
    }

    /**
     * Back on a screen (e.g. home after a detail page), its float takes the progress again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            TaskViewDelegate.getInstance().attachFloatView(getContext(), this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        ringBounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(ringBounds, circlePaint);
        canvas.drawOval(ringBounds, trackPaint);
        canvas.drawArc(ringBounds, -90, 360 * progress, false, progressPaint);
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(rounds), getWidth() / 2f, baseline, textPaint);
    }
}
