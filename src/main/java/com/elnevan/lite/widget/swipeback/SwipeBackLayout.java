/*
 * Lets the first child be dragged off the screen in the one direction directionMode names, using a
 * ViewDragHelper. onInterceptTouchEvent measures each gesture from its down point. It captures the
 * first child itself once the move passes the touch slop, runs mostly along that direction, and
 * meets no descendant that can still scroll that way. onTouchEvent feeds the helper and repeats
 * that check for touches no child consumed. On release, DragCallback settles the child either a
 * full range away or back to 0, and computeScroll drives the settling. When the helper goes idle
 * after a capture, the listener hears whether the child ended off screen; it also gets position
 * fractions during the drag.
 */
package com.elnevan.lite.widget.swipeback;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lets the user drag its content off the screen in one direction; past a third of the way, or
 * with a fling, the content leaves and the listener hears the swipe finished.
 */
public class SwipeBackLayout extends FrameLayout {
    /** Drag to the right, from the left side. */
    public static final int FROM_LEFT = 1;
    /** Drag down, from the top. */
    public static final int FROM_TOP = 2;
    /** Drag to the left, from the right side. */
    public static final int FROM_RIGHT = 4;
    /** Drag up, from the bottom. */
    public static final int FROM_BOTTOM = 8;

    public interface OnSwipeBackListener {
        /** fractionAnchor: the part of the way to the end; fractionScreen: the part of the screen. */
        void onViewPositionChanged(View view, float fractionAnchor, float fractionScreen);

        /** isEnd: whether the content left the screen. */
        void onViewSwipeFinished(View view, boolean isEnd);
    }

    /**
     * Sensitivity 1f. The callback refuses ordinary capture, so the child is only taken through
     * captureChildView in onInterceptTouchEvent.
     */
    private final ViewDragHelper dragHelper;
    /**
     * Expected to hold one of the four constants; horizontal() and the clamp methods compare it
     * for equality.
     */
    private int directionMode = FROM_LEFT;
    private boolean swipeBackEnable = true;
    private OnSwipeBackListener listener;
    /**
     * The down point in this layout's coordinates. Moves are measured from it, and canChildScroll
     * hit-tests descendants at it.
     */
    private float downX;
    private float downY;
    /**
     * Set when the helper captures the child and cleared when the helper returns to idle, so
     * onViewSwipeFinished fires once per capture.
     */
    private boolean dragged;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setDirectionMode(int directionMode) {
        this.directionMode = directionMode;
    }

    public void setSwipeBackEnable(boolean enable) {
        this.swipeBackEnable = enable;
    }

    public void setSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    private boolean horizontal() {
        return directionMode == FROM_LEFT || directionMode == FROM_RIGHT;
    }

    /** The distance the content travels to leave the screen. */
    private int range() {
        // Zero before layout, which is why the callers that divide by it or compare against it
        // first check range() > 0.
        return horizontal() ? getWidth() : getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off or there is no child, nothing is intercepted and the normal
        // FrameLayout handling applies.
        if (!swipeBackEnable || getChildCount() == 0) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // The helper needs the down event to track the pointer. Returning false leaves the
                // gesture with the children until a move qualifies.
                dragHelper.processTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                // These are totals since the down point, not per-event deltas, so a slow drag
                // still passes the slop.
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                int slop = dragHelper.getTouchSlop();
                boolean inDirection;
                switch (directionMode) {
                    case FROM_LEFT:
                        // Example for FROM_LEFT with a slop of 16px: a move of 20px right and 5px
                        // down qualifies, unless a descendant under the down point can still
                        // scroll toward its start (-1), as a horizontal list scrolled away from
                        // its first item can.
                        inDirection = dx > slop && Math.abs(dx) > Math.abs(dy)
                                && !canChildScroll(this, (int) downX, (int) downY, -1, true);
                        break;
                    case FROM_RIGHT:
                        inDirection = -dx > slop && Math.abs(dx) > Math.abs(dy)
                                && !canChildScroll(this, (int) downX, (int) downY, 1, true);
                        break;
                    case FROM_TOP:
                        inDirection = dy > slop && Math.abs(dy) > Math.abs(dx)
                                && !canChildScroll(this, (int) downX, (int) downY, -1, false);
                        break;
                    default:
                        // Reached for FROM_BOTTOM: an upward drag, blocked by content that can
                        // still scroll down.
                        inDirection = -dy > slop && Math.abs(dy) > Math.abs(dx)
                                && !canChildScroll(this, (int) downX, (int) downY, 1, false);
                        break;
                }
                if (inDirection) {
                    // captureChildView bypasses tryCaptureView. Returning true takes the rest of
                    // the gesture away from the children and routes it to onTouchEvent.
                    dragHelper.captureChildView(getChildAt(0), ev.getPointerId(0));
                    return true;
                }
                return false;
            default:
                // Reached for up, cancel and pointer events seen before any interception. Once a
                // gesture is intercepted, its later events go to onTouchEvent instead, so an
                // active drag is not cancelled here.
                dragHelper.cancel();
                return false;
        }
    }

    /** Whether a view under the point can still scroll that way itself. */
    private boolean canChildScroll(View view, int x, int y, int direction, boolean horizontal) {
        // The layout itself is skipped, so only scrollable descendants can veto a swipe.
        if (view != this && (horizontal ? view.canScrollHorizontally(direction) : view.canScrollVertically(direction))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are walked from last to first, topmost first. The point is moved into the
            // child's coordinates: x 300 over a child at left 100 with scrollX 50 becomes 250.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()
                        && canChildScroll(child, x - child.getLeft() + child.getScrollX(),
                        y - child.getTop() + child.getScrollY(), direction, horizontal)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeBackEnable) {
            return super.onTouchEvent(event);
        }
        // A touch that no child took comes here: the content is taken once the drag goes its way.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragHelper.getCapturedView() == null) {
            // Reuses the intercept check, with downX and downY from the down event that
            // onInterceptTouchEvent already recorded, to capture the child once the move
            // qualifies.
            onInterceptTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Always consuming keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call advances the settle animation one step. While it returns true, another frame
        // is scheduled so computeScroll runs again.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Returning false means a touch down never starts a drag by itself; capture happens
            // only after the direction checks.
            return false;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            dragged = true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (directionMode == FROM_LEFT) {
                // FROM_LEFT keeps left within 0 to the width: with width 1080, a drag to -30 gives
                // 0 and one to 1200 gives 1080. In vertical modes x stays at 0.
                return Math.max(0, Math.min(left, getWidth()));
            }
            if (directionMode == FROM_RIGHT) {
                return Math.min(0, Math.max(left, -getWidth()));
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (directionMode == FROM_TOP) {
                return Math.max(0, Math.min(top, getHeight()));
            }
            if (directionMode == FROM_BOTTOM) {
                return Math.min(0, Math.max(top, -getHeight()));
            }
            return 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Only the active axis reports a drag range; the other axis reports 0.
            return horizontal() ? getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return horizontal() ? 0 : getHeight();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (listener != null && range() > 0) {
                // Example: width 1080 and left 120 give fraction 0.111 and fractionAnchor 0.333.
                // From left 360 onward the anchor stays at 1, the same third of the way at which a
                // release leaves.
                float fraction = Math.abs(horizontal() ? left : top) / (float) range();
                listener.onViewPositionChanged(changedView, Math.min(1f, fraction * 3), fraction);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int offset = horizontal() ? releasedChild.getLeft() : releasedChild.getTop();
            float velocity = horizontal() ? xvel : yvel;
            // Offsets grow positive when dragging from the left or top and negative when dragging
            // from the right or bottom; the sign turns both into a leaving direction.
            int sign = directionMode == FROM_LEFT || directionMode == FROM_TOP ? 1 : -1;
            // With width 1080, range()/3 is 360, so FROM_RIGHT with left -400 leaves. So does a
            // fling faster than four times the helper's minimum velocity in the leaving direction;
            // a fling the other way gives a negative product and does not count.
            boolean leave = Math.abs(offset) > range() / 3 || velocity * sign > dragHelper.getMinVelocity() * 4;
            // A full range out, for example -1080 for FROM_RIGHT, or back to 0.
            int target = leave ? sign * range() : 0;
            if (horizontal()) {
                dragHelper.settleCapturedViewAt(target, 0);
            } else {
                dragHelper.settleCapturedViewAt(0, target);
            }
            // Starts the frames in which computeScroll continues the settle.
            postInvalidateOnAnimation();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Idle is reported for any state change back to rest; the dragged flag limits the
            // report to settles that followed a capture.
            if (state == ViewDragHelper.STATE_IDLE && dragged && getChildCount() > 0) {
                dragged = false;
                View child = getChildAt(0);
                int offset = horizontal() ? child.getLeft() : child.getTop();
                if (listener != null) {
                    // isEnd is true only if the child settled a full range away. A child that
                    // returned to 0 reports false.
                    listener.onViewSwipeFinished(child, range() > 0 && Math.abs(offset) >= range());
                }
            }
        }
    }
}
