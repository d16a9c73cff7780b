/*
 * onInterceptTouchEvent watches each gesture and takes it over once a one-finger move is clearly
 * vertical. onTouchEvent then moves the whole pager with translationY and, on release, either
 * animates it off the screen or back to 0. While not dragging, both methods defer to ViewPager so
 * horizontal paging still works. The animator field is shared: a running animation blocks a new
 * drag, and the animation's end clears the field and, after a fling-out, calls onFlingOutFinish.
 */
package com.elnevan.lite.ui.photo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * A ViewPager whose page can be dragged up or down: a short drag springs back, a long drag or a
 * fling carries it off the screen and reports that the viewer may close.
 */
public class FloatViewPager extends ViewPager {

    public interface OnPositionChangeListener {
        /**
         * entryProgress is how far the page is dragged, 0 at rest and 1 at a full page height.
         */
        void onPositionChange(int left, int top, float entryProgress);

        void onFlingOutFinish();
    }

    public interface DisallowInterruptHandler {
        /**
         * True while the page in view wants the vertical drag for itself.
         */
        boolean disallowInterrupt();
    }

    public interface LongHandler {
        /**
         * When it returns true, only a downward drag can start the float.
         */
        boolean isLong();
    }

    private OnPositionChangeListener positionListener;
    private DisallowInterruptHandler disallowInterruptHandler;
    private LongHandler longHandler;

    private final int touchSlop;
    /**
     * Eight times the platform's scaled minimum fling velocity, in pixels per second; e.g. a
     * minimum of 50 gives 400.
     */
    private final int minFlingVelocity;
    private float downX;
    private float downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    /**
     * Non-null only while animateTo runs; a new drag cannot start until its end listener clears
     * it.
     */
    private ValueAnimator animator;

    public FloatViewPager(Context context) {
        this(context, null);
    }

    public FloatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setPositionListener(OnPositionChangeListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setDisallowInterruptHandler(DisallowInterruptHandler disallowInterruptHandler) {
        this.disallowInterruptHandler = disallowInterruptHandler;
    }

    public void setLongHandler(LongHandler longHandler) {
        this.longHandler = longHandler;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view's own coordinates shift as its
                // translation changes during the drag.
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getPointerCount() == 1 && animator == null
                        && (disallowInterruptHandler == null || !disallowInterruptHandler.disallowInterrupt())) {
                    float dx = ev.getRawX() - downX;
                    float dy = ev.getRawY() - downY;
                    // A long image only floats downwards: dragging up scrolls it.
                    boolean allowed = longHandler == null || !longHandler.isLong() || dy > 0;
                    // With touchSlop 16, a move of dx 10, dy 30 starts the drag (30 > 16 and 30 >
                    // 20). A move of dx 20, dy 30 does not (30 is not over 40) and stays with the
                    // pager.
                    if (allowed && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) * 2) {
                        dragging = true;
                        // Resetting the start point makes the first offset 0, so the page does not
                        // jump by the slop distance.
                        downY = ev.getRawY();
                        startTracking(ev);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        // Once a drag starts, every further event is intercepted so children and the paging code
        // do not see it.
        if (dragging) {
            return true;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // A second finger lifted during a zoom can leave the pager without a pointer.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(ev.getRawY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                float velocity = 0;
                if (velocityTracker != null) {
                    // Units of 1000 give pixels per second, the unit of minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocity = velocityTracker.getYVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                float offset = getTranslationY();
                // A cancel always springs back. E.g. with a height of 1200 the page leaves once
                // dragged past 200 pixels, or at any offset when moving faster than
                // minFlingVelocity.
                boolean out = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && (Math.abs(offset) > getHeight() / 6f || Math.abs(velocity) > minFlingVelocity);
                if (out) {
                    // The page leaves in the direction it was dragged, or in the fling's direction
                    // when the offset is exactly 0, ending a full height away.
                    float direction = offset != 0 ? Math.signum(offset) : Math.signum(velocity);
                    animateTo(direction * getHeight(), true);
                } else {
                    animateTo(0, false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startTracking(MotionEvent ev) {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    private void moveTo(float offset) {
        setTranslationY(offset);
        if (positionListener != null) {
            // E.g. an offset of -300 on a height of 1200 gives 0.25; a view with no height yet
            // reports 0.
            float progress = getHeight() > 0 ? Math.abs(offset) / getHeight() : 0;
            // The top passed is the offset itself, not getTop().
            positionListener.onPositionChange(getLeft(), (int) offset, progress);
        }
    }

    private void animateTo(float target, final boolean flingOut) {
        // Starts at the current translation, so the spring-back or fling continues from where the
        // finger left the page.
        animator = ValueAnimator.ofFloat(getTranslationY(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (flingOut && positionListener != null) {
                    positionListener.onFlingOutFinish();
                }
            }
        });
        animator.start();
    }
}
