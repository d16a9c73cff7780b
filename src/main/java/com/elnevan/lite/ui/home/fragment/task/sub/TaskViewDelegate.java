package com.elnevan.lite.ui.home.fragment.task.sub;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Counts the reading task's time. Reading time runs only while the user is active: scrolling a
 * bound list or a started countdown keeps it running a few seconds more. Every ROUND_MILLIS of
 * reading fills the ring of the float view shown last once, and counts one round.
 */
public class TaskViewDelegate {
    private static final long ROUND_MILLIS = 30 * 1000L;
    private static final long SCROLL_MILLIS = 3000L;
    private static final long TICK_MILLIS = 100L;

    private static TaskViewDelegate instance;

    private WeakReference<TaskFloatView> floatView;
    private Handler handler = new Handler(Looper.getMainLooper());
    private long activeUntil;
    private long roundElapsed;
    private int rounds;
    private boolean ticking;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                startCountdown(SCROLL_MILLIS);
            }
        }
    };

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (SystemClock.uptimeMillis() >= activeUntil) {
                ticking = false;
                return;
            }
            roundElapsed += TICK_MILLIS;
            if (roundElapsed >= ROUND_MILLIS) {
                roundElapsed -= ROUND_MILLIS;
                rounds++;
            }
            showProgress();
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public static synchronized TaskViewDelegate getInstance() {
        if (instance == null) {
            instance = new TaskViewDelegate();
        }
        return instance;
    }

    /**
     * The float view of the screen (an activity or a fragment) shown last takes the progress.
     */
    public void attachFloatView(Object owner, TaskFloatView view) {
        floatView = new WeakReference<>(view);
        showProgress();
    }

    /**
     * Scrolling this list counts as reading.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Keeps the reading time running for at least millis more milliseconds.
     */
    public void startCountdown(long millis) {
        activeUntil = Math.max(activeUntil, SystemClock.uptimeMillis() + millis);
        if (!ticking) {
            ticking = true;
            handler.postDelayed(tick, TICK_MILLIS);
        }
    }

    private void showProgress() {
        TaskFloatView view = floatView == null ? null : floatView.get();
        if (view != null) {
            view.setProgress(roundElapsed / (float) ROUND_MILLIS, rounds);
        }
    }
}
