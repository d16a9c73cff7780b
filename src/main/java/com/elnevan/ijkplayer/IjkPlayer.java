/*
 * Wraps one android.media.MediaPlayer behind the player's state machine. setDataSource loads the
 * source, start prepares it asynchronously and begins playback once it is prepared, and the
 * MediaPlayer listeners turn callbacks into updateState calls and player or error events. The
 * prepared, preparing and startOnPrepared flags carry a start request across the asynchronous
 * prepare, and pause, resume, stop and errors adjust them before the prepared callback reads them.
 * After STATE_STOPPED or STATE_ERROR, start loads the source again. destroy releases the
 * MediaPlayer and leaves STATE_END, in which start does nothing.
 */
package com.elnevan.ijkplayer;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;

/**
 * The app's decoder: plays a DataSource through android.media.MediaPlayer and reports its states
 * and events to the player.
 */
public class IjkPlayer extends BaseInternalPlayer {
    /**
     * Created on the first openSource and reused through reset() afterwards; it is null before
     * that and after destroy.
     */
    private MediaPlayer mMediaPlayer;
    private DataSource dataSource;
    /**
     * Kept so openSource can attach it to a player that is created or reset after the surface was
     * set.
     */
    private Surface surface;
    /**
     * True from the prepared callback until the next openSource, stop, error or destroy; position,
     * duration, seek and resume touch the MediaPlayer only while it holds.
     */
    private boolean prepared;
    /**
     * Set while prepareAsync is in flight, so repeated start calls issue it only once.
     */
    private boolean preparing;
    /**
     * Marks a start waiting for preparation; onPrepared consumes it, and pause, stop, errors and
     * new sources clear it.
     */
    private boolean startOnPrepared;
    /**
     * Position handed to startPrepared when the waiting start fires; for example, start(5000)
     * before preparation seeks to 5000 once prepared.
     */
    private int startPosition;
    /**
     * Last percentage from the buffering listener; it is reset to 0 whenever a source is opened.
     */
    private int bufferPercentage;

    /**
     * May return null before the first source is set or after destroy.
     */
    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        // A new source cancels any start that was waiting on the previous one.
        startOnPrepared = false;
        // EVENT_SOURCE_SET is sent only when loading succeeded; on failure openSource has already
        // sent the error event.
        if (openSource()) {
            Bundle bundle = BundlePool.a();
            submitPlayerEvent(OnPlayerEventListener.EVENT_SOURCE_SET, bundle);
        }
    }

    /**
     * Loads the source into a reset MediaPlayer; false (after an error event) when it cannot.
     */
    private boolean openSource() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            setListeners(mMediaPlayer);
        } else {
            // reset() returns the existing player to its idle state so setDataSource can be called
            // on it again.
            mMediaPlayer.reset();
        }
        // Cleared because the loaded source must be prepared anew before anything can play.
        prepared = false;
        preparing = false;
        bufferPercentage = 0;
        try {
            mMediaPlayer.setDataSource(dataSource.a());
            if (surface != null) {
                mMediaPlayer.setSurface(surface);
            }
            updateState(STATE_INITIALIZED);
            return true;
        } catch (Exception e) {
            // Any failure from setDataSource or setSurface becomes a generic error with extra 0
            // and puts the player in STATE_ERROR.
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return false;
        }
    }

    private void setListeners(MediaPlayer player) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                prepared = true;
                Bundle bundle = BundlePool.a();
                bundle.putInt("int_arg1", mp.getVideoWidth());
                bundle.putInt("int_arg2", mp.getVideoHeight());
                // If pause came during preparation, the state stays STATE_PAUSED so a later resume
                // starts playback; otherwise it moves to STATE_PREPARED.
                if (getState() != STATE_PAUSED) {
                    updateState(STATE_PREPARED);
                }
                // The bundle carries the video width as int_arg1 and the height as int_arg2.
                submitPlayerEvent(OnPlayerEventListener.EVENT_PREPARED, bundle);
                // Runs only when start came before preparation and was not cancelled by pause; the
                // flag is cleared first so the start fires once.
                if (startOnPrepared) {
                    startOnPrepared = false;
                    startPrepared(startPosition);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                Bundle bundle = BundlePool.a();
                bundle.putInt("int_arg1", width);
                bundle.putInt("int_arg2", height);
                submitPlayerEvent(OnPlayerEventListener.EVENT_VIDEO_SIZE, bundle);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Only rendering start and buffering start and end are forwarded; other info codes
                // are dropped but still reported as handled.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        submitPlayerEvent(OnPlayerEventListener.EVENT_RENDER_START, null);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        submitPlayerEvent(OnPlayerEventListener.EVENT_BUFFERING_START, null);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        submitPlayerEvent(OnPlayerEventListener.EVENT_BUFFERING_END, null);
                        break;
                }
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                submitPlayerEvent(OnPlayerEventListener.EVENT_SEEK_COMPLETE, null);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Once an error has put the player in STATE_ERROR, no completion is reported.
                if (getState() == STATE_ERROR) {
                    return;
                }
                updateState(STATE_PLAYBACK_COMPLETE);
                submitPlayerEvent(OnPlayerEventListener.EVENT_COMPLETE, null);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                reportError(what, extra);
                return true;
            }
        });
    }

    /**
     * Clears the flags so no waiting start can fire and enters STATE_ERROR, from which start
     * reloads the source. It then sends EVENT_PLAY_ERROR with what as int_arg1 and extra as
     * int_arg2.
     */
    private void reportError(int what, int extra) {
        prepared = false;
        preparing = false;
        startOnPrepared = false;
        updateState(STATE_ERROR);
        Bundle bundle = BundlePool.a();
        bundle.putInt("int_arg1", what);
        bundle.putInt("int_arg2", extra);
        submitErrorEvent(OnErrorEventListener.EVENT_PLAY_ERROR, bundle);
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        // The surface reaches the MediaPlayer only while one exists and the player is not
        // destroyed; otherwise it is only stored for openSource.
        if (mMediaPlayer != null && getState() != STATE_END) {
            try {
                mMediaPlayer.setSurface(surface);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void start(int msec) {
        // Without a source, or after destroy, there is nothing to play.
        if (dataSource == null || getState() == STATE_END) {
            return;
        }
        // A stopped or failed player was reset, so the source is loaded again before preparing; if
        // that load fails, start returns after the error event.
        if (getState() == STATE_STOPPED || getState() == STATE_ERROR) {
            if (!openSource()) {
                return;
            }
        }
        // An already prepared player, for example one that is paused or prepared with no pending
        // start, starts at once from msec.
        if (prepared) {
            startPrepared(msec);
            return;
        }
        startPosition = msec;
        startOnPrepared = true;
        // A start during a paused preparation leaves STATE_PAUSED, so onPrepared moves the state
        // to STATE_PREPARED and then starts playback.
        if (getState() == STATE_PAUSED) {
            updateState(STATE_INITIALIZED);
        }
        if (!preparing) {
            preparing = true;
            try {
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                // prepareAsync throws if the player's state does not allow preparing; that becomes
                // a generic error.
                reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void startPrepared(int msec) {
        // When msec is 0 or less there is no seek, so start(0) on a freshly prepared source plays
        // from the beginning.
        if (msec > 0) {
            mMediaPlayer.seekTo(msec);
        }
        mMediaPlayer.start();
        updateState(STATE_STARTED);
        submitPlayerEvent(OnPlayerEventListener.EVENT_START, null);
    }

    @Override
    public void pause() {
        // A playing player pauses the MediaPlayer; a start still waiting on preparation is
        // cancelled; in any other state pause is ignored.
        if (getState() == STATE_STARTED) {
            mMediaPlayer.pause();
        } else if (!(preparing && startOnPrepared)) {
            return;
        }
        // While preparing, the start waiting for it is called off until resume.
        startOnPrepared = false;
        updateState(STATE_PAUSED);
        submitPlayerEvent(OnPlayerEventListener.EVENT_PAUSE, null);
    }

    @Override
    public void resume() {
        if (getState() != STATE_PAUSED) {
            return;
        }
        // When prepared, playback continues and EVENT_RESUME is sent. When not yet prepared, the
        // cancelled start is re-armed, and onPrepared starts from startPosition.
        if (prepared) {
            mMediaPlayer.start();
            updateState(STATE_STARTED);
            submitPlayerEvent(OnPlayerEventListener.EVENT_RESUME, null);
        } else {
            startOnPrepared = true;
            updateState(STATE_INITIALIZED);
        }
    }

    @Override
    public void seekTo(int msec) {
        // Seeks are ignored until the player is prepared. EVENT_SEEK_START carries the target in
        // int_data, and EVENT_SEEK_COMPLETE follows from the listener.
        if (prepared && getState() != STATE_ERROR) {
            Bundle bundle = BundlePool.a();
            bundle.putInt("int_data", msec);
            mMediaPlayer.seekTo(msec);
            submitPlayerEvent(OnPlayerEventListener.EVENT_SEEK_START, bundle);
        }
    }

    @Override
    public void stop() {
        int state = getState();
        if (mMediaPlayer == null || state == STATE_IDLE || state == STATE_STOPPED || state == STATE_END) {
            return;
        }
        // reset() is allowed in every state, preparing included; start() loads the source again.
        mMediaPlayer.reset();
        prepared = false;
        preparing = false;
        startOnPrepared = false;
        updateState(STATE_STOPPED);
        submitPlayerEvent(OnPlayerEventListener.EVENT_STOP, null);
    }

    @Override
    public void destroy() {
        // A released player cannot be reused, so the field is cleared; a later setDataSource
        // creates a new one.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        prepared = false;
        preparing = false;
        startOnPrepared = false;
        updateState(STATE_END);
        submitPlayerEvent(OnPlayerEventListener.EVENT_DESTROY, null);
    }

    @Override
    public int getCurrentPosition() {
        return prepared && getState() != STATE_ERROR ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        // MediaPlayer can report a negative duration when none is known, so the result is clamped
        // to 0.
        return prepared && getState() != STATE_ERROR ? Math.max(0, mMediaPlayer.getDuration()) : 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }
}
