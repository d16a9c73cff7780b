// Stand-in for SmartRefreshLayout (not served), a working replacement: a container for one content
// view that, when the content is at its top, lets the user pull it down to show a header and, past
// the header's height, starts a refresh (also autoRefresh()) until finishRefresh(). With
// over-scroll drag on, the content can also be pulled past its bottom and springs back.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Moves its one content view and a built-in header by a single offset, set by touch through
 * onInterceptTouchEvent and onTouchEvent and by 250 ms animations. Unlike the real
 * SmartRefreshLayout, this stub offers pull-down refresh only, with no pull-up load-more. Its
 * header is a fixed progress bar and text, where the real one takes a header view that can be
 * swapped.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final int headerHeight;
    private final LinearLayout header;
    private final ProgressBar headerProgress;
    private final TextView headerText;

    private OnRefreshListener refreshListener;
    private RefreshState state = RefreshState.None;
    private boolean enableOverScrollDrag;

    /** How far the content is moved: above 0 the header shows, below 0 the content is pulled up. */
    private float spinner;
    private float startSpinner;
    private float downX;
    private float downY;
    private boolean dragging;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * density);

        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        header.addView(headerProgress, new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density)));
        headerText = new TextView(context);
        headerText.setTextColor(0xff666666);
        headerText.setTextSize(14);
        headerText.setPadding((int) (8 * density), 0, 0, 0);
        header.addView(headerText);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        moveSpinner(0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
    }

    public RefreshState getState() {
        return state;
    }

    /** Opens the header and starts a refresh, once the layout is attached. */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.None && !dragging) {
                    startRefresh();
                }
            }
        });
    }

    @Override
    public void finishRefresh() {
        finishRefresh(0);
    }

    @Override
    public void finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.Refreshing) {
                    // The state goes straight back to None here, while the real library first
                    // passes through a RefreshFinish state as the header closes.
                    state = RefreshState.None;
                    headerProgress.setVisibility(GONE);
                    headerText.setText("刷新完成");
                    animateSpinner(0);
                }
            }
        }, delayed);
    }

    private void startRefresh() {
        state = RefreshState.Refreshing;
        headerProgress.setVisibility(VISIBLE);
        headerText.setText("正在刷新…");
        animateSpinner(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void moveSpinner(float value) {
        spinner = value;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(value);
        }
        header.setTranslationY(value - headerHeight);
        header.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
    }

    private void animateSpinner(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(spinner, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Whether the view under (x, y), or one of its children there, can still scroll that way. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts a drag when the move goes where the content cannot scroll any more. */
    private boolean startDrag(MotionEvent ev) {
        View content = getContent();
        if (content == null || state == RefreshState.Refreshing) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        float x = downX - content.getLeft() - content.getTranslationX();
        float y = downY - content.getTop() - content.getTranslationY();
        if (dy > 0 ? !canScroll(content, -1, x, y) : enableOverScrollDrag && !canScroll(content, 1, x, y)) {
            if (animator != null) {
                animator.cancel();
            }
            dragging = true;
            startSpinner = spinner;
            downY = ev.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || startDrag(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !startDrag(ev)) {
                    return true;
                }
                float value = startSpinner + (ev.getY() - downY) * DRAG_RATE;
                if (startSpinner >= 0 && value > 0 || !enableOverScrollDrag) {
                    value = Math.max(0, Math.min(value, headerHeight * 3));
                    state = value >= headerHeight ? RefreshState.ReleaseToRefresh
                            : value > 0 ? RefreshState.PullDownToRefresh : RefreshState.None;
                    headerProgress.setVisibility(GONE);
                    headerText.setText(value >= headerHeight ? "释放立即刷新" : "下拉刷新");
                } else {
                    state = RefreshState.None;
                    value = Math.max(-headerHeight, Math.min(value, 0));
                }
                moveSpinner(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == RefreshState.ReleaseToRefresh) {
                        startRefresh();
                    } else {
                        state = RefreshState.None;
                        animateSpinner(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
