/*
 * Wraps one RelationAssist in a lazily created, process-wide singleton so a single player can be
 * driven from whichever screen holds it. Callers register listeners into three lists. play() binds
 * three forwarder objects to the assist, and these fan each player, error and receiver event out
 * to the matching list in the order the listeners were added. The assist's event handler turns one
 * event code into a stop(). release() clears the lists, destroys the assist and drops the
 * instance, so the next getInstance() builds a new player with a new assist.
 */
package com.elnevan.lite.video.playvideo;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.kk.taurus.playerbase.assist.AssistPlay;
import com.kk.taurus.playerbase.assist.OnAssistPlayEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.log.PLog;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.video.play.RelationAssist;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频评论Assist播放器
 */
public class VideoCommentAssistPlayer {
    /**
     * Set to true by play() and back to false only by release(); pause() and stop() leave it
     * unchanged.
     */
    public static boolean playing = false; // 播放器是否正在运行

    /**
     * Reset to null by release(), which makes the next getInstance() call construct a fresh
     * player.
     */
    private static VideoCommentAssistPlayer instance;

    /**
     * Application context rather than an activity, because the assist built from it lives as long
     * as this singleton and may outlive any one screen.
     */
    private Context appContext;

    private RelationAssist relationAssist;
    private String playType = "play_normal";
    /**
     * Keeps the last non-null source passed to play(); a later play() with null leaves it as it
     * was.
     */
    private DataSource dataSource;

    //以下变量为外部可设置
    private Context context;
    private String sourceTag;

    /**
     * The add methods reject duplicates, so each registered listener receives every event exactly
     * once.
     */
    private List<OnPlayerEventListener> playerListeners;
    private List<OnErrorEventListener> errorListeners;
    private List<OnReceiverEventListener> receiverListeners;

    /**
     * 转发播放器事件给上层
     */
    private OnPlayerEventListener playerEventForwarder = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            dispatchPlayerEvent(eventCode, bundle);
        }
    };

    /**
     * 转发播放器错误事件给上层
     */
    private OnErrorEventListener errorEventForwarder = new OnErrorEventListener() {
        @Override
        public void onErrorEvent(int eventCode, Bundle bundle) {
            dispatchErrorEvent(eventCode, bundle);
        }
    };

    /**
     * 转发事件给上层
     */
    private OnReceiverEventListener receiverEventForwarder = new OnReceiverEventListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
            dispatchReceiverEvent(eventCode, bundle);
        }
    };

    private OnAssistPlayEventHandler assistEventHandler = new OnAssistPlayEventHandler() {
        @Override
        public void onAssistHandle(AssistPlay player, int event, Bundle bundle) {
            // The default assist handling runs first; only after it is event -111 turned into a
            // stop.
            super.onAssistHandle(player, event, bundle);
            if (event == -111) {
                stop();
            }
        }
    };

    /**
     * The second null check inside the class lock means two threads racing past the first check
     * still create only one instance.
     */
    public static VideoCommentAssistPlayer getInstance() {

        if (instance == null) {
            synchronized (VideoCommentAssistPlayer.class) {
                if (instance == null) {
                    instance = new VideoCommentAssistPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * The assist event handler is set once here, while the three forwarders are bound later, in
     * play().
     */
    private VideoCommentAssistPlayer() {
        appContext = KuPiApplication.getInstance().getApplicationContext();

        relationAssist = new RelationAssist(appContext);

        relationAssist.setEventAssistHandler(assistEventHandler);

        playerListeners = new ArrayList<>();
        errorListeners = new ArrayList<>();
        receiverListeners = new ArrayList<>();

    }

    /**
     * contains() compares with equals(), so adding the same listener again is a no-op; the
     * activity relies on this when it registers again in onResume.
     */
    public void addOnPlayerEventListener(OnPlayerEventListener listener) {
        if (playerListeners.contains(listener)) {
            return;
        }
        playerListeners.add(listener);
    }

    public void addOnErrorEventListener(OnErrorEventListener listener) {
        if (errorListeners.contains(listener)) {
            return;
        }
        errorListeners.add(listener);
    }

    public void addOnReceiverEventListener(OnReceiverEventListener listener) {
        if (receiverListeners.contains(listener)) {
            return;
        }
        receiverListeners.add(listener);
    }

    /**
     * Only receiver listeners can be removed one by one; player and error listeners are dropped
     * only by release(). Returns false when the listener was not registered.
     */
    public boolean removeOnReceiverEventListener(OnReceiverEventListener listener) {
        return receiverListeners.remove(listener);
    }

    /**
     * Listeners are called synchronously, in list order. A callback must not add or remove
     * listeners of this kind, or the ArrayList iterator throws ConcurrentModificationException.
     */
    private void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        for (OnPlayerEventListener listener : playerListeners) {
            listener.onPlayerEvent(eventCode, bundle);
        }
    }

    private void dispatchErrorEvent(int eventCode, Bundle bundle) {
        for (OnErrorEventListener listener : errorListeners) {
            listener.onErrorEvent(eventCode, bundle);
        }
    }

    private void dispatchReceiverEvent(int eventCode, Bundle bundle) {
        for (OnReceiverEventListener listener : receiverListeners) {
            listener.onReceiverEvent(eventCode, bundle);
        }
    }

    /**
     * The same three forwarder objects are passed on every call, so binding again on each play()
     * replaces them with themselves.
     */
    private void bindEventListeners() {
        relationAssist.setOnPlayerEventListener(playerEventForwarder);
        relationAssist.setOnErrorEventListener(errorEventForwarder);
        relationAssist.setOnReceiverEventListener(receiverEventForwarder);
    }

    /**
     * The receiver group is handed to the assist; sourceTag and context are only stored.
     */
    public void attachReceiverGroup(IReceiverGroup receiverGroup, String sourceTag, Context context) {
        relationAssist.setReceiverGroup(receiverGroup);
        this.sourceTag = sourceTag;
        this.context = context;
    }

    public IReceiverGroup getReceiverGroup() {
        return relationAssist.getReceiverGroup();
    }

    public DataSource getDataSource() {
        return this.dataSource;
    }

    /**
     * With a source, this resets complete_show, attaches the container, sets the source and starts
     * playback unless error_show is set. With null it only calls attachContainer(container, true)
     * and keeps the earlier source, moving the player into the new container without restarting
     * it.
     */
    public void play(ViewGroup container, DataSource dataSource, String playType) {
        playing = true;
        this.playType = playType;
        if (dataSource != null) {
            this.dataSource = dataSource;
        }
        bindEventListeners();

        // May be null if attachReceiverGroup() was never called; both group-value steps below are
        // then skipped.
        IReceiverGroup receiverGroup = getReceiverGroup();
        if (receiverGroup != null && dataSource != null) {
            receiverGroup.getGroupValue().putBoolean("complete_show", false);
        }
        relationAssist.attachContainer(container, dataSource == null);

        if (dataSource != null) {
            relationAssist.setDataSource(dataSource);
        }
        // When the group reports error_show, the source is still set but playback is not started.
        if (receiverGroup != null && receiverGroup.getGroupValue().getBoolean("error_show")) {
            return;
        }
        if (dataSource != null)
            relationAssist.play(true);
    }

    /**
     * Returns true for any state outside the six listed codes. For example, state 3 gives true,
     * while state 6 or -1 gives false.
     */
    public boolean isInPlaybackState() {
        int state = getState();
        PLog.a("AssistPlayer", "isInPlaybackState : state = " + state);
        return (state != -2
                && state != -1
                && state != 0
                && state != 1
                && state != 6
                && state != 5);
    }

    public int getState() {
        return relationAssist.getState();
    }

    public void pause() {
        relationAssist.pause();
    }

    public void resume() {
        relationAssist.resume();
    }

    public void stop() {
        relationAssist.stop();
    }

    /**
     * The lists are cleared before the assist is destroyed, so any events raised during
     * destruction reach no listener.
     */
    public void release() {
        playerListeners.clear();
        errorListeners.clear();
        receiverListeners.clear();
        relationAssist.destroy();
        instance = null;
        playing = false;
    }
}
