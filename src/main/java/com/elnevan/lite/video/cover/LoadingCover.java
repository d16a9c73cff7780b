/*
 * Loading indicator cover that waits before showing itself. Start events set showPending and post
 * a delayed message, and the main-thread handler shows the indicator only if showPending is still
 * true when the message arrives. Stop events clear showPending and hide the indicator at once, and
 * e(int, Bundle) also cancels the queued message. c() sets visibility from the current player
 * state, while d() and g() remove any queued message.
 */
package com.elnevan.lite.video.cover;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.elnevan.lite.R;

public class LoadingCover extends BaseCover {
    /**
     * Identifies the delayed message, so removeMessages cancels only the posts made by this cover.
     */
    private final int loadingMessageWhat = 10111;
    private boolean showPending;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == loadingMessageWhat) {
                if (showPending) {
                    setLoadingVisible(true);
                }
            }
        }
    };

    public LoadingCover(Context context) {
        super(context);
    }

    @Override
    public View a(Context context) {
        return View.inflate(context, R.layout.layout_loading_cover, null);
    }

    @Override
    protected void c() {
        super.c();
        PlayerStateGetter getter = a();
        if (getter != null) {
            if (isLoadingState(getter)) {
                // Visibility is taken from getter.d() only for states outside the excluded list;
                // for the other states the current visibility is left unchanged.
                setLoadingVisible(getter.d());
            }
        }
    }

    // the player states listed here never show the loading indicator
    private boolean isLoadingState(PlayerStateGetter getter) {
        int state = getter.a();
        return state != -2 &&
                state != -1 &&
                state != 0 &&
                state != 1 &&
                state != 5;
    }

    @Override
    public void d(int event, Bundle bundle) {
        switch (event) {
            case -99050:
            case -99013:
            case -99010:
            case -99001:
                // showPending is set before posting, so the handler sees true when the message
                // arrives. A stop event within 2000 ms clears it, for example a start at 0 ms and
                // a stop at 800 ms, and the indicator then stays hidden.
                showPending = true;
                scheduleShow();
                break;
            case -99052:
            case -99015:
            case -99014:
            case -99011:
            case -99007:
                // Stop events leave the queued message in place; clearing showPending is enough to
                // make it do nothing when it arrives.
                showPending = false;
                setLoadingVisible(false);
                break;
        }
    }

    @Override
    public void e(int event, Bundle bundle) {
        showPending = false;
        cancelScheduledShow();
        setLoadingVisible(false);
    }

    @Override
    public void f(int eventCode, Bundle bundle) {

    }

    private void setLoadingVisible(boolean visible) {
        b(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    public int e() {
        return d(1);
    }

    // shows the loading indicator only if loading still lasts after the delay
    private void scheduleShow() {
        // Cancelling first keeps at most one pending message, so repeated start events restart the
        // 2000 ms wait instead of stacking several shows.
        cancelScheduledShow();
        handler.sendEmptyMessageDelayed(loadingMessageWhat, 2000);
    }

    private void cancelScheduledShow() {
        handler.removeMessages(loadingMessageWhat);
    }

    @Override
    protected void d() {
        super.d();
        cancelScheduledShow();
    }

    @Override
    public void g() {
        super.g();
        cancelScheduledShow();
    }
}
