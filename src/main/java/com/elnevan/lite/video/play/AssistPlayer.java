/*
 * Keeps one process-wide player, built on first use from the application context, and lets pages
 * move its view between containers through play. Events from the underlying RelationAssist fan out
 * to every listener registered through the add methods, in registration order. A connectivity
 * broadcast receiver compares the value of NetworkUtils.a with the one stored in networkState and
 * forwards only changes to the current receiver group. play reads and writes the group values of
 * whichever receiver group setReceiverGroup set last; with none set, it skips those steps.
 */
package com.elnevan.lite.video.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.elnevan.lite.KuPiApplication;
import com.kk.taurus.playerbase.assist.OnAssistPlayEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared video player: one RelationAssist moved between the list rows and pages that
 * show it. It forwards player and receiver events to its listeners and tells the covers when the
 * network changes.
 */
public class AssistPlayer {
    /**
     * Created on the first getInstance call. The second null check inside the lock keeps two
     * racing callers from each building a player.
     */
    private static AssistPlayer instance;

    private Context appContext;
    private RelationAssist relationAssist;
    /**
     * Stays "play_normal" until the first play call stores the caller's mode.
     */
    private String playMode = "play_normal";
    private String sourcePage = "";
    private String pageTag = "";
    /**
     * Reset to false by play for each new source, and otherwise changed only through setCompleted.
     */
    private boolean completed;
    /**
     * Last value seen, so repeated broadcasts carrying the same value dispatch nothing.
     */
    private int networkState;

    /**
     * add ignores a listener that is already present (by equals), so a page that registers twice
     * is called once per event.
     */
    private List<OnPlayerEventListener> playerListeners = new ArrayList<>();
    private List<OnReceiverEventListener> receiverListeners = new ArrayList<>();

    public static AssistPlayer getInstance() {
        if (instance == null) {
            synchronized (AssistPlayer.class) {
                if (instance == null) {
                    instance = new AssistPlayer();
                }
            }
        }
        return instance;
    }

    private AssistPlayer() {
        // Taking the application context keeps this long-lived singleton from holding on to an
        // activity.
        appContext = KuPiApplication.getInstance().getApplicationContext();
        relationAssist = new RelationAssist(appContext);
        relationAssist.setEventAssistHandler(new OnAssistPlayEventHandler());
        relationAssist.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                // Iterating over a copy lets a listener remove itself or add another inside its
                // callback without a ConcurrentModificationException on the live list.
                for (OnPlayerEventListener listener : new ArrayList<>(playerListeners)) {
                    listener.onPlayerEvent(eventCode, bundle);
                }
            }
        });
        relationAssist.setOnReceiverEventListener(new OnReceiverEventListener() {
            @Override
            public void onReceiverEvent(int eventCode, Bundle bundle) {
                // These events reach here only after RelationAssist has passed them to the event
                // assist handler set just above.
                for (OnReceiverEventListener listener : new ArrayList<>(receiverListeners)) {
                    listener.onReceiverEvent(eventCode, bundle);
                }
            }
        });
        // The covers hear of each network change as producer data "network_state".
        networkState = NetworkUtils.a(appContext);
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = NetworkUtils.a(context);
                // Example: broadcasts reading 1, then 1, then 0 send one producer event, for the
                // 0. A first broadcast equal to the value read in the constructor sends nothing.
                if (state != networkState) {
                    networkState = state;
                    // With no group set yet, the new value is stored but not sent, so a group set
                    // later does not learn it from here.
                    if (getReceiverGroup() != null) {
                        getReceiverGroup().dispatchProducerData("network_state", state);
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Moves the player into container. A null dataSource keeps the current playback; otherwise the
     * source is set and played unless an error or network notice is showing.
     */
    public void play(ViewGroup container, DataSource dataSource, String playMode) {
        // Stored even when dataSource is null, so moving the same playback into another container
        // still records the new mode.
        this.playMode = playMode;
        IReceiverGroup receiverGroup = getReceiverGroup();
        if (receiverGroup != null && dataSource != null) {
            // Only a new source clears "complete_show", so a pure move leaves the complete state
            // as it was.
            receiverGroup.getGroupValue().putBoolean("complete_show", false);
        }
        // A pure move (null source) only re-lays out the existing render. A new source keeps the
        // old render here and gets a fresh one from relationAssist.play(true) below.
        relationAssist.attachContainer(container, dataSource == null);
        if (dataSource != null) {
            completed = false;
            relationAssist.setDataSource(dataSource);
        }
        // While "error_show" is set, a new source is attached and set but not started, because
        // this return comes before the play call.
        if (receiverGroup != null && receiverGroup.getGroupValue().getBoolean("error_show")) {
            return;
        }
        // A null source never restarts anything; the existing playback carries on in its new
        // container.
        if (dataSource != null) {
            relationAssist.play(true);
        }
    }

    public void setReceiverGroup(IReceiverGroup receiverGroup, String sourcePage, Context context) {
        // RelationAssist ignores a group identical to the current one, so setting the same group
        // again only updates sourcePage.
        relationAssist.setReceiverGroup(receiverGroup);
        this.sourcePage = sourcePage;
    }

    public IReceiverGroup getReceiverGroup() {
        return relationAssist.getReceiverGroup();
    }

    public RelationAssist getRelationAssist() {
        return relationAssist;
    }

    public DataSource getDataSource() {
        return relationAssist.getDataSource();
    }

    /**
     * The page whose group the player shows: "home", "detail", "personal", "topicdetail".
     */
    public String getSourcePage() {
        return sourcePage;
    }

    public void setPlayTag(String pageTag) {
        this.pageTag = pageTag;
    }

    /**
     * The tag of the full-screen page that plays last ("detail", "search").
     */
    public String getPageTag() {
        return pageTag;
    }

    /**
     * "play_normal" or "play_small".
     */
    public String getPlayMode() {
        return playMode;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void addOnPlayerEventListener(OnPlayerEventListener listener) {
        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    public void removeOnPlayerEventListener(OnPlayerEventListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        playerListeners.remove(listener);
    }

    public void addOnReceiverEventListener(OnReceiverEventListener listener) {
        if (!receiverListeners.contains(listener)) {
            receiverListeners.add(listener);
        }
    }

    public void removeOnReceiverEventListener(OnReceiverEventListener listener) {
        receiverListeners.remove(listener);
    }

    public int getState() {
        return relationAssist.getState();
    }

    /**
     * True while a source is prepared, playing or paused (states 2, 3 and 4).
     */
    public boolean isInPlaybackState() {
        int state = getState();
        // Example: state 3 gives true, while 5 or -1 gives false. Any state outside the six listed
        // values counts as in playback.
        return state != -2 && state != -1 && state != 0 && state != 1 && state != 5 && state != 6;
    }

    public boolean isPlaying() {
        // State 4 passes isInPlaybackState but not this check.
        return getState() == 3;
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
}
