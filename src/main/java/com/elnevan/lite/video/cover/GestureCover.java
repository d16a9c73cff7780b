/*
 * onDown records where the video, volume and brightness stand, then each onScroll measures the
 * swipe from its first touch and sets one of them from that start, showing a notice box. Direction
 * and side are fixed by the first scroll of a swipe and kept until the next onDown. The seek is
 * only previewed while swiping; onEndGesture hides the boxes and sends the seek once.
 */
package com.elnevan.lite.video.cover;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elnevan.lite.R;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.touch.OnTouchGestureListener;

import java.util.Locale;

/**
 * Full-screen gestures over the player: a horizontal swipe seeks, a vertical swipe on the right
 * half sets the volume and on the left half the window brightness, each with its own notice.
 */
public class GestureCover extends BaseCover implements OnTouchGestureListener {
    /** A swipe across the whole width moves at most this far. */
    private static final int MAX_SEEK_RANGE = 180000;

    /**
     * Filled by ButterKnife.bind in f() and released in g().
     */
    View mVolumeBox;
    View mBrightnessBox;
    ImageView mVolumeIcon;
    TextView mVolumeText;
    TextView mBrightnessText;
    View mFastForwardBox;
    TextView mFastForwardStepTime;
    TextView mFastForwardProgressTime;

    private Unbinder unbinder;
    private AudioManager audioManager;
    /**
     * False until the first scroll of a swipe fixes horizontal and rightSide.
     */
    private boolean gestureStarted;
    private boolean horizontal;
    private boolean rightSide;
    private int startPosition;
    private int duration;
    /**
     * The position to seek to at gesture end, in ms; -1 means no seek is pending.
     */
    private int seekTarget = -1;
    private int startVolume;
    /**
     * Window brightness from 0 to 1 when the swipe began.
     */
    private float startBrightness;

    public GestureCover(Context context) {
        super(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public View a(Context context) {
        return View.inflate(context, R.layout.layout_gesture_cover, null);
    }

    @Override
    public int e() {
        return levelLow(0);
    }

    @Override
    public void f() {
        super.f();
        unbinder = ButterKnife.bind(this, b());
    }

    @Override
    public void g() {
        super.g();
        unbinder.unbind();
    }

    @Override
    public void onDown(MotionEvent event) {
        gestureStarted = false;
        seekTarget = -1;
        PlayerStateGetter getter = a();
        startPosition = getter == null ? 0 : getter.getCurrentPosition();
        duration = getter == null ? 0 : getter.getDuration();
        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A negative window brightness means no override is set, so the swipe starts from the
        // middle.
        startBrightness = 0.5f;
        if (i() instanceof Activity) {
            float brightness = ((Activity) i()).getWindow().getAttributes().screenBrightness;
            if (brightness >= 0) {
                startBrightness = brightness;
            }
        }
    }

    @Override
    public void onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY) {
        int width = b().getWidth();
        int height = b().getHeight();
        // A zero size would divide by zero below.
        if (start == null || width == 0 || height == 0) {
            return;
        }
        float deltaX = current.getX() - start.getX();
        // Flipped so that swiping up gives a positive value; both deltas are measured from the
        // first touch, not summed per event.
        float deltaY = start.getY() - current.getY();
        if (!gestureStarted) {
            gestureStarted = true;
            // The first scroll's step decides: mostly sideways seeks, otherwise volume or
            // brightness by where the swipe began.
            horizontal = Math.abs(distanceX) >= Math.abs(distanceY);
            rightSide = start.getX() > width / 2f;
        }
        if (horizontal) {
            seekBy(deltaX / width);
        } else if (rightSide) {
            changeVolume(deltaY / height);
        } else {
            changeBrightness(deltaY / height);
        }
    }

    private void seekBy(float fraction) {
        if (duration <= 0) {
            return;
        }
        // A full-width swipe covers the duration or 180 s, whichever is shorter, e.g. half the
        // width on a 10-minute video gives 90000 ms and on a 1-minute video 30000 ms.
        int step = (int) (fraction * Math.min(duration, MAX_SEEK_RANGE));
        // Kept within 0 and the duration, though the step text below shows the unclamped step.
        seekTarget = Math.max(0, Math.min(duration, startPosition + step));
        mFastForwardStepTime.setText((step >= 0 ? "+" : "-") + Math.abs(step) / 1000 + "s");
        mFastForwardProgressTime.setText(formatTime(seekTarget) + "/" + formatTime(duration));
        mFastForwardBox.setVisibility(View.VISIBLE);
    }

    private void changeVolume(float fraction) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The full height spans the whole volume range, e.g. max 15, start 5, a swipe up 40% of
        // the height: round(6) = 6, volume 11, shown as 73%.
        int volume = Math.max(0, Math.min(max, startVolume + Math.round(fraction * max)));
        // Flags 0 sets the volume without the system's volume panel or sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        mVolumeIcon.setImageResource(volume == 0 ? R.mipmap.cover_mute_icon : R.mipmap.cover_volume_icon);
        mVolumeText.setText(max == 0 ? "0%" : volume * 100 / max + "%");
        mVolumeBox.setVisibility(View.VISIBLE);
    }

    private void changeBrightness(float fraction) {
        // The full height spans the whole range; the floor of 0.01 keeps it above 0, e.g. 0.5 plus
        // a swipe up 30% of the height gives 0.8, shown as 80%.
        float brightness = Math.max(0.01f, Math.min(1f, startBrightness + fraction));
        if (i() instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) i()).getWindow().getAttributes();
            params.screenBrightness = brightness;
            ((Activity) i()).getWindow().setAttributes(params);
        }
        mBrightnessText.setText((int) (brightness * 100) + "%");
        mBrightnessBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEndGesture() {
        mVolumeBox.setVisibility(View.GONE);
        mBrightnessBox.setVisibility(View.GONE);
        mFastForwardBox.setVisibility(View.GONE);
        // Only a horizontal swipe sets seekTarget, so volume and brightness swipes send nothing
        // here.
        if (seekTarget >= 0) {
            Bundle bundle = BundlePool.a();
            bundle.putInt("int_data", seekTarget);
            requestSeek(bundle);
            seekTarget = -1;
        }
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
    }

    /**
     * Minutes are not split into hours, e.g. 3725000 ms gives "62:05".
     */
    private String formatTime(int msec) {
        int seconds = msec / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void d(int eventCode, Bundle bundle) {
    }

    @Override
    public void e(int eventCode, Bundle bundle) {
    }

    @Override
    public void f(int eventCode, Bundle bundle) {
    }
}
