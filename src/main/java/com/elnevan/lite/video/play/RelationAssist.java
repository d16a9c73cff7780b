/*
 * Wraps one AVPlayer backed by IjkPlayer in a SuperContainer that owns its render view and
 * receiver group, so the whole unit can leave one ViewGroup for another without touching the
 * player. Player and error events go first to the render for sizing, then to the receiver group,
 * then to the single outside listener. Receiver events from covers go to the assist handler, then
 * to the outside receiver listener. The surface listener hands each render's surface to the player
 * as it appears and clears it when it goes. The usual order is setReceiverGroup, attachContainer,
 * setDataSource and play; destroy ends use.
 */
package com.elnevan.lite.video.play;

import android.content.Context;
import android.os.Bundle;
import android.view.Surface;
import android.view.ViewGroup;

import com.elnevan.ijkplayer.IjkPlayer;
import com.kk.taurus.playerbase.assist.AssistPlay;
import com.kk.taurus.playerbase.assist.OnAssistPlayEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.AVPlayer;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.render.RenderTextureView;
import com.kk.taurus.playerbase.widget.SuperContainer;

/**
 * One player that can be moved from container to container: the player, its render and the
 * covers of its receiver group. Cover requests go to the event assist handler.
 */
public class RelationAssist implements AssistPlay {
    private Context context;
    private AVPlayer player;
    private SuperContainer superContainer;
    private RenderTextureView render;
    private IReceiverGroup receiverGroup;
    private OnAssistPlayEventHandler eventAssistHandler;
    private OnPlayerEventListener onPlayerEventListener;
    private OnErrorEventListener onErrorEventListener;
    private OnReceiverEventListener onReceiverEventListener;

    /**
     * Covers read the player through this getter. a returns the player's state and d whether it is
     * buffering, both read live from player on each call.
     */
    private PlayerStateGetter stateGetter = new PlayerStateGetter() {
        @Override
        public int a() {
            return player.getState();
        }

        @Override
        public boolean d() {
            return player.isBuffering();
        }

        @Override
        public int getCurrentPosition() {
            return player.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return player.getDuration();
        }
    };

    /**
     * Installed into the container with the receiver group. The assist handler acts on an event
     * before the outside listener hears of it.
     */
    private OnReceiverEventListener internalReceiverEventListener = new OnReceiverEventListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
            if (eventAssistHandler != null) {
                eventAssistHandler.onAssistHandle(RelationAssist.this, eventCode, bundle);
            }
            if (onReceiverEventListener != null) {
                onReceiverEventListener.onReceiverEvent(eventCode, bundle);
            }
        }
    };

    /**
     * The render's surface goes to the player when ready and is cleared when gone, so the player
     * stops using a surface that no longer exists.
     */
    private RenderTextureView.SurfaceListener surfaceListener = new RenderTextureView.SurfaceListener() {
        @Override
        public void onSurfaceReady(Surface surface) {
            player.setSurface(surface);
        }

        @Override
        public void onSurfaceGone() {
            player.setSurface(null);
        }
    };

    public RelationAssist(Context context) {
        this.context = context;
        player = new AVPlayer(new IjkPlayer());
        player.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                // Both event kinds pass "int_arg1" and "int_arg2" to updateVideoSize. A null
                // bundle skips resizing, and the field is read at event time, so the current
                // render is the one resized even after createRender has replaced it.
                if ((eventCode == EVENT_PREPARED || eventCode == EVENT_VIDEO_SIZE) && bundle != null) {
                    render.updateVideoSize(bundle.getInt("int_arg1"), bundle.getInt("int_arg2"));
                }
                // Before setReceiverGroup, events reach only the outside listener.
                if (receiverGroup != null) {
                    receiverGroup.dispatchPlayerEvent(eventCode, bundle);
                }
                if (onPlayerEventListener != null) {
                    onPlayerEventListener.onPlayerEvent(eventCode, bundle);
                }
            }
        });
        player.setOnErrorEventListener(new OnErrorEventListener() {
            @Override
            public void onErrorEvent(int eventCode, Bundle bundle) {
                if (receiverGroup != null) {
                    receiverGroup.dispatchErrorEvent(eventCode, bundle);
                }
                if (onErrorEventListener != null) {
                    onErrorEventListener.onErrorEvent(eventCode, bundle);
                }
            }
        });
        superContainer = new SuperContainer(context);
        // createRender puts the render into superContainer, so the container must exist first.
        createRender();
    }

    /**
     * A new render (fit aspect ratio) takes the place of the old one.
     */
    private void createRender() {
        // The old render loses its listener before release, so its teardown triggers no surface
        // callback; the player's surface is cleared directly instead.
        if (render != null) {
            render.setSurfaceListener(null);
            player.setSurface(null);
            render.release();
        }
        render = new RenderTextureView(context);
        render.setSurfaceListener(surfaceListener);
        superContainer.setRenderView(render);
    }

    public void setEventAssistHandler(OnAssistPlayEventHandler handler) {
        this.eventAssistHandler = handler;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        this.onPlayerEventListener = listener;
    }

    public void setOnErrorEventListener(OnErrorEventListener listener) {
        this.onErrorEventListener = listener;
    }

    public void setOnReceiverEventListener(OnReceiverEventListener listener) {
        this.onReceiverEventListener = listener;
    }

    public void setReceiverGroup(IReceiverGroup receiverGroup) {
        // The same group skips rebinding the container entirely.
        if (this.receiverGroup == receiverGroup) {
            return;
        }
        this.receiverGroup = receiverGroup;
        // The container receives the state getter and the internal listener together with the
        // group, so covers can read state and send events only after this call.
        superContainer.setReceiverGroup(receiverGroup, stateGetter, internalReceiverEventListener);
    }

    public IReceiverGroup getReceiverGroup() {
        return receiverGroup;
    }

    /**
     * Moves the player's view into container. updateRender keeps the picture on screen while the
     * same playback moves; otherwise a new render waits for the next source.
     */
    public void attachContainer(ViewGroup container, boolean updateRender) {
        ViewGroup parent = (ViewGroup) superContainer.getParent();
        // When the view already sits in container, nothing moves, and only the render step below
        // may run.
        if (parent != container) {
            if (parent != null) {
                // A view can have only one parent, so it must leave the old one; addView would
                // otherwise throw an IllegalStateException.
                parent.removeView(superContainer);
            }
            // A null container only detaches, which is how destroy takes the view off screen.
            if (container != null) {
                container.addView(superContainer, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        if (updateRender) {
            render.requestLayout();
        }
    }

    public void setDataSource(DataSource dataSource) {
        player.setDataSource(dataSource);
    }

    public DataSource getDataSource() {
        return player.getDataSource();
    }

    /**
     * Starts the source set last; updateRender gives it a fresh render.
     */
    public void play(boolean updateRender) {
        if (updateRender) {
            // The fresh render is in place before start, so the new source draws into a new
            // texture rather than the previous source's.
            createRender();
        }
        player.start(0);
    }

    @Override
    public int getState() {
        return player.getState();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void resume() {
        player.resume();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public void rePlay(int msec) {
        player.rePlay(msec);
    }

    public void stop() {
        player.stop();
    }

    /**
     * Releases the player and takes its view off the screen; the assist is not used again.
     */
    public void destroy() {
        // The view leaves the screen and the container drops the group, getter and listener before
        // the player and render are released.
        attachContainer(null, false);
        superContainer.setReceiverGroup(null, null, null);
        receiverGroup = null;
        player.destroy();
        render.release();
    }

    public RenderTextureView getRender() {
        return render;
    }

    public AVPlayer getPlayer() {
        return player;
    }
}
