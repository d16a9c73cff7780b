/*
 * Player events arriving through d(int, Bundle) set the play icon and the times, and
 * receiver-group values set the title, the top bar, the screen-switch icon and whether the
 * completion cover is up. Taps, the three buttons and the seek bar send pause, play and seek
 * requests back. One main-thread handler holds hideTask, which setControllerShown, setPlaying and
 * the seek bar all cancel or re-post, so at most one hide is pending. f() must run before any view
 * is touched, and g() cancels the task before the views are unbound.
 */
package com.elnevan.lite.video.cover;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elnevan.lite.R;
import com.elnevan.lite.utils.TimeUtils;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.touch.OnTouchGestureListener;

/**
 * The player controls: back and title on top, play/pause, times, seek bar and the screen switch
 * below, and a thin progress bar while they are hidden. A tap shows or hides them; while the
 * video plays they hide again after five seconds. Fields are public for the bindings of both
 * packages.
 */
public class ControllerCover extends BaseCover implements OnTouchGestureListener {
    /**
     * Milliseconds before shown controls hide again while playing.
     */
    private static final int HIDE_DELAY = 5000;

    public View mTopContainer;
    public View mBottomContainer;
    public ImageView mBackIcon;
    public TextView mTopTitle;
    public ImageView mStateIcon;
    public TextView mCurrTime;
    public TextView mTotalTime;
    public ImageView mSwitchScreen;
    public SeekBar mSeekBar;
    public SeekBar mBottomSeekBar;

    private Unbinder unbinder;
    /**
     * Whether the controls are meant to be shown; the top bar also needs topEnabled.
     */
    private boolean controllerShown;
    /**
     * Set from the "controller_top_enable" group value; until then the top bar stays hidden.
     */
    private boolean topEnabled;
    /**
     * While true, taps do nothing and the thin bottom bar stays hidden.
     */
    private boolean completeShown;
    /**
     * True while the user drags the seek bar, so timer updates do not move its thumb.
     */
    private boolean seeking;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setControllerShown(false);
        }
    };

    public ControllerCover(Context context) {
        super(context);
    }

    @Override
    public View a(Context context) {
        return View.inflate(context, R.layout.layout_controller_cover, null);
    }

    @Override
    public int e() {
        return d(5);
    }

    /**
     * Binds the views first, because setControllerShown below touches them; the cover starts with
     * its controls hidden.
     */
    @Override
    public void f() {
        super.f();
        unbinder = ButterKnife.bind(this, b());
        mSeekBar.setOnSeekBarChangeListener(seekBarListener);
        setControllerShown(false);
        h().registerOnGroupValueUpdateListener(groupValueListener);
    }

    /**
     * Removing hideTask before unbind keeps a pending hide from running on views that ButterKnife
     * has unbound.
     */
    @Override
    public void g() {
        super.g();
        h().unregisterOnGroupValueUpdateListener(groupValueListener);
        handler.removeCallbacks(hideTask);
        unbinder.unbind();
    }

    /**
     * Brings the icon and times in line with the player at once rather than waiting for the next
     * event; the cover counts getter.a() == 3 as playing.
     */
    @Override
    protected void c() {
        super.c();
        PlayerStateGetter getter = a();
        if (getter != null) {
            setPlaying(getter.a() == 3);
            updateTime(getter.getCurrentPosition(), getter.getDuration());
        }
    }

    /**
     * Drops any pending hide so it cannot run later.
     */
    @Override
    protected void d() {
        super.d();
        handler.removeCallbacks(hideTask);
    }

    /**
     * Dispatches clicks by view id; the play-state button pauses when getter.a() == 3 and
     * otherwise calls b((Bundle) null).
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.cover_player_controller_image_view_back_icon:
                a(-100, null);
                break;
            case R.id.cover_player_controller_image_view_play_state:
                PlayerStateGetter getter = a();
                if (getter != null && getter.a() == 3) {
                    requestPause(null);
                } else {
                    b((Bundle) null);
                }
                break;
            case R.id.cover_player_controller_image_view_switch_screen:
                a(-104, null);
                break;
        }
    }

    /**
     * Every call cancels the pending hide first, then re-posts it only when showing during
     * playback, so hiding or pausing leaves no timer.
     */
    private void setControllerShown(boolean shown) {
        controllerShown = shown;
        handler.removeCallbacks(hideTask);
        mTopContainer.setVisibility(shown && topEnabled ? View.VISIBLE : View.GONE);
        mBottomContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        // The thin bar takes the place of the bottom controls when they hide, unless the
        // completion cover is up.
        mBottomSeekBar.setVisibility(!shown && !completeShown ? View.VISIBLE : View.GONE);
        PlayerStateGetter getter = a();
        if (shown && getter != null && getter.a() == 3) {
            handler.postDelayed(hideTask, HIDE_DELAY);
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    private void setPlaying(boolean playing) {
        mStateIcon.setImageResource(playing ? R.mipmap.cover_pause_icon : R.mipmap.cover_play_icon);
        // Restarts the full five-second wait when playback starts with the controls up; pausing
        // cancels it so the controls stay.
        if (playing && controllerShown) {
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, HIDE_DELAY);
        } else if (!playing) {
            handler.removeCallbacks(hideTask);
        }
    }

    /**
     * The seek bars work in milliseconds, so the maximum is the duration itself.
     */
    private void updateTime(int position, int duration) {
        mSeekBar.setMax(duration);
        mBottomSeekBar.setMax(duration);
        // Skipping the main bar and its time while seeking keeps the user's drag in place; the
        // thin bar and total time still update.
        if (!seeking) {
            mSeekBar.setProgress(position);
            mCurrTime.setText(formatTime(position));
        }
        mBottomSeekBar.setProgress(position);
        mTotalTime.setText(formatTime(duration));
    }

    /**
     * Milliseconds as mm:ss, or h:mm:ss from one hour.
     */
    private String formatTime(int msec) {
        // Negative values count as 0, e.g. 65000 ms gives 65 s, "01:05", and 3725000 ms gives
        // "1:02:05".
        return TimeUtils.formatDuration(Math.max(0, msec) / 1000);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Timer updates move the bar too, but only a drag updates the time text here;
            // updateTime sets it otherwise.
            if (fromUser) {
                mCurrTime.setText(formatTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels the hide so the controls stay up for the whole drag.
            seeking = true;
            handler.removeCallbacks(hideTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            Bundle bundle = BundlePool.a();
            bundle.putInt("int_data", seekBar.getProgress());
            // The seek is sent only when the drag ends, with the bar's progress in milliseconds.
            requestSeek(bundle);
            // Restarts the hide timer when playback is running.
            setControllerShown(true);
        }
    };

    /**
     * a() names the five group keys this cover follows; a(key, value) applies each change.
     */
    private IReceiverGroup.OnGroupValueUpdateListener groupValueListener = new IReceiverGroup.OnGroupValueUpdateListener() {
        @Override
        public String[] a() {
            return new String[]{"controller_top_enable", "screen_switch_enable", "isLandscape",
                    "data_source", "complete_show"};
        }

        @Override
        public void a(String key, Object value) {
            switch (key) {
                case "controller_top_enable":
                    // The top bar shows only if the controls are also shown.
                    topEnabled = (Boolean) value;
                    mTopContainer.setVisibility(controllerShown && topEnabled ? View.VISIBLE : View.GONE);
                    break;
                case "screen_switch_enable":
                    mSwitchScreen.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
                    break;
                case "isLandscape":
                    mSwitchScreen.setImageResource((Boolean) value ? R.mipmap.cover_exit_full_screen_icon
                            : R.mipmap.cover_full_screen_icon);
                    break;
                case "data_source":
                    DataSource dataSource = (DataSource) value;
                    mTopTitle.setText(dataSource == null ? null : dataSource.getTitle());
                    break;
                case "complete_show":
                    // Hiding on any change of this value also applies the thin-bar rule in
                    // setControllerShown.
                    completeShown = (Boolean) value;
                    setControllerShown(false);
                    break;
            }
        }
    };

    @Override
    public void d(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // A new source resets both bars and times to 0 and shows the play icon.
            case OnPlayerEventListener.EVENT_SOURCE_SET:
                updateTime(0, 0);
                setPlaying(false);
                break;
            case OnPlayerEventListener.EVENT_START:
            case OnPlayerEventListener.EVENT_RESUME:
                setPlaying(true);
                break;
            case OnPlayerEventListener.EVENT_PAUSE:
            case OnPlayerEventListener.EVENT_STOP:
            case OnPlayerEventListener.EVENT_COMPLETE:
                setPlaying(false);
                break;
            case OnPlayerEventListener.EVENT_TIMER:
                updateTime(bundle.getInt("int_arg1"), bundle.getInt("int_arg2"));
                // int_arg3 is taken as a percentage of the duration, e.g. a duration of 200000 and
                // 50 give a secondary progress of 100000.
                mSeekBar.setSecondaryProgress(bundle.getInt("int_arg2") * bundle.getInt("int_arg3") / 100);
                break;
        }
    }

    /**
     * Whatever event reaches e(int, Bundle) shows the play icon and hides the controls.
     */
    @Override
    public void e(int eventCode, Bundle bundle) {
        setPlaying(false);
        setControllerShown(false);
    }

    @Override
    public void f(int eventCode, Bundle bundle) {
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
        // Each tap flips the controls, except while the completion cover is up.
        if (!completeShown) {
            setControllerShown(!controllerShown);
        }
    }

    @Override
    public void onDown(MotionEvent event) {
    }

    @Override
    public void onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY) {
    }

    @Override
    public void onEndGesture() {
    }
}
