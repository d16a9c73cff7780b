// Stand-in for PlayerBase's decoder base class (the library is not served): a decoder keeps its
// state and reports player and error events to the player that drives it.
package com.kk.taurus.playerbase.player;

import android.os.Bundle;
import android.view.Surface;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;

public abstract class BaseInternalPlayer {
    public static final int STATE_END = -2;
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_PLAYBACK_COMPLETE = 6;

    private int state = STATE_IDLE;
    private OnPlayerEventListener onPlayerEventListener;
    private OnErrorEventListener onErrorEventListener;

    public abstract void setDataSource(DataSource dataSource);

    public abstract void setSurface(Surface surface);

    /**
     * Starts playback at msec, preparing the source first when needed.
     */
    public abstract void start(int msec);

    public abstract void pause();

    public abstract void resume();

    public abstract void seekTo(int msec);

    public abstract void stop();

    public abstract void destroy();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getBufferPercentage();

    public int getState() {
        return state;
    }

    protected void updateState(int state) {
        this.state = state;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        this.onPlayerEventListener = listener;
    }

    public void setOnErrorEventListener(OnErrorEventListener listener) {
        this.onErrorEventListener = listener;
    }

    protected void submitPlayerEvent(int eventCode, Bundle bundle) {
        if (onPlayerEventListener != null) {
            onPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    protected void submitErrorEvent(int eventCode, Bundle bundle) {
        if (onErrorEventListener != null) {
            onErrorEventListener.onErrorEvent(eventCode, bundle);
        }
    }
}
