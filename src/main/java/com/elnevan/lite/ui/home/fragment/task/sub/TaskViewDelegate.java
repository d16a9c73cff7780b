package com.elnevan.lite.ui.home.fragment.task.sub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.TimeUtils;

import java.lang.ref.WeakReference;

/**
 * Counts the reading task's time. Reading time runs only while the user is active: scrolling a
 * bound list or a started countdown keeps it running a few seconds more. Every ROUND_MILLIS of
 * reading fills the ring of the float view shown last once, and counts one round finished today.
 * The time of the round and today's rounds are kept in the preferences that logout removes.
 */
public class TaskViewDelegate {
    private static final String KEY_DURATION = "online_duration";
    /** Today's finished rounds, as "yyyy-MM-dd,rounds". */
    private static final String KEY_FINISHED = "today_finish_task";
    private static final long ROUND_MILLIS = 30 * 1000L;
    private static final long SCROLL_MILLIS = 3000L;
    private static final long TICK_MILLIS = 1000L;
    private static final int TICK = 1;

    private static TaskViewDelegate instance;

    private WeakReference<TaskFloatView> floatView;
    private long activeUntil;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                startCountdown(SCROLL_MILLIS);
            }
        }
    };

    /** One second of reading, counted while the user was still active at its end. */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (SystemClock.uptimeMillis() > activeUntil) {
                return;
            }
            long elapsed = Preferences.getLong(KEY_DURATION, 0L) + TICK_MILLIS;
            int rounds = finishedToday();
            if (elapsed >= ROUND_MILLIS) {
                elapsed -= ROUND_MILLIS;
                rounds++;
            }
            Preferences.putLong(KEY_DURATION, elapsed);
            Preferences.putString(KEY_FINISHED, TimeUtils.formatCurrentTime("yyyy-MM-dd") + "," + rounds);
            showProgress();
            sendEmptyMessageDelayed(TICK, TICK_MILLIS);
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
        if (!handler.hasMessages(TICK)) {
            handler.sendEmptyMessageDelayed(TICK, TICK_MILLIS);
        }
    }

    /** The rounds finished today; none when the last ones were finished on another day. */
    private static int finishedToday() {
        String[] saved = Preferences.getString(KEY_FINISHED, "").split(",");
        return saved.length == 2 && saved[0].equals(TimeUtils.formatCurrentTime("yyyy-MM-dd")) ? Integer.parseInt(saved[1]) : 0;
    }

    private void showProgress() {
        TaskFloatView view = floatView == null ? null : floatView.get();
        if (view != null) {
            view.setProgress(Preferences.getLong(KEY_DURATION, 0L) / (float) ROUND_MILLIS, finishedToday());
        }
    }
}
