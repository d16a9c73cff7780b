// Stand-in for PlayerBase's AVPlayer (the library is not served): drives one decoder, tells its
// listeners every player and error event, and sends the once-a-second timer while playing.
package com.kk.taurus.playerbase.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;

public class AVPlayer {
    private final BaseInternalPlayer internalPlayer;
    private DataSource dataSource;
    private boolean buffering;
    private OnPlayerEventListener onPlayerEventListener;
    private OnErrorEventListener onErrorEventListener;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());

    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (internalPlayer.getState() != BaseInternalPlayer.STATE_STARTED) {
                return;
            }
            Bundle bundle = BundlePool.a();
            bundle.putInt("int_arg1", internalPlayer.getCurrentPosition());
            bundle.putInt("int_arg2", internalPlayer.getDuration());
            bundle.putInt("int_arg3", internalPlayer.getBufferPercentage());
            dispatchPlayerEvent(OnPlayerEventListener.EVENT_TIMER, bundle);
            timerHandler.postDelayed(this, 1000);
        }
    };

    public AVPlayer(BaseInternalPlayer internalPlayer) {
        this.internalPlayer = internalPlayer;
        internalPlayer.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                switch (eventCode) {
                    case EVENT_START:
                    case EVENT_RESUME:
                    case EVENT_SEEK_COMPLETE:
                        startTimer();
                        break;
                    case EVENT_BUFFERING_START:
                        buffering = true;
                        break;
                    case EVENT_BUFFERING_END:
                        buffering = false;
                        break;
                    case EVENT_SOURCE_SET:
                    case EVENT_PAUSE:
                    case EVENT_STOP:
                    case EVENT_COMPLETE:
                    case EVENT_DESTROY:
                        buffering = false;
                        timerHandler.removeCallbacks(timerTask);
                        break;
                }
                dispatchPlayerEvent(eventCode, bundle);
            }
        });
        internalPlayer.setOnErrorEventListener(new OnErrorEventListener() {
            @Override
            public void onErrorEvent(int eventCode, Bundle bundle) {
                buffering = false;
                timerHandler.removeCallbacks(timerTask);
                if (onErrorEventListener != null) {
                    onErrorEventListener.onErrorEvent(eventCode, bundle);
                }
            }
        });
    }

    private void startTimer() {
        timerHandler.removeCallbacks(timerTask);
        timerHandler.post(timerTask);
    }

    private void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        if (onPlayerEventListener != null) {
            onPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        this.onPlayerEventListener = listener;
    }

    public void setOnErrorEventListener(OnErrorEventListener listener) {
        this.onErrorEventListener = listener;
    }

    public BaseInternalPlayer getmInternalPlayer() {
        return internalPlayer;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        internalPlayer.setDataSource(dataSource);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setSurface(Surface surface) {
        internalPlayer.setSurface(surface);
    }

    public void start(int msec) {
        internalPlayer.start(msec);
    }

    /**
     * Loads the current source again and plays it from msec.
     */
    public void rePlay(int msec) {
        if (dataSource != null) {
            internalPlayer.setDataSource(dataSource);
            internalPlayer.start(msec);
        }
    }

    public void pause() {
        internalPlayer.pause();
    }

    public void resume() {
        internalPlayer.resume();
    }

    public void seekTo(int msec) {
        internalPlayer.seekTo(msec);
    }

    public void stop() {
        internalPlayer.stop();
    }

    public void destroy() {
        timerHandler.removeCallbacks(timerTask);
        internalPlayer.destroy();
    }

    public int getState() {
        return internalPlayer.getState();
    }

    public boolean isBuffering() {
        return buffering;
    }

    public int getCurrentPosition() {
        return internalPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return internalPlayer.getDuration();
    }
}
