package com.elnevan.lite.video.play;

import android.os.Bundle;
import android.view.ViewGroup;

import com.elnevan.lite.KuPiApplication;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A second shared player, for the mp4 versions of GIF images; it also remembers which feed and
 * which image of it plays.
 */
public class GifAssistPlayer {
    private static GifAssistPlayer instance;

    private RelationAssist relationAssist;
    private List<OnPlayerEventListener> playerListeners = new ArrayList<>();
    private String playingFeedId;
    private int playingIndex = -1;

    public static GifAssistPlayer getInstance() {
        if (instance == null) {
            synchronized (GifAssistPlayer.class) {
                if (instance == null) {
                    instance = new GifAssistPlayer();
                }
            }
        }
        return instance;
    }

    private GifAssistPlayer() {
        relationAssist = new RelationAssist(KuPiApplication.getInstance().getApplicationContext());
        relationAssist.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                for (OnPlayerEventListener listener : new ArrayList<>(playerListeners)) {
                    listener.onPlayerEvent(eventCode, bundle);
                }
            }
        });
    }

    /**
     * The player event listeners; callers clear it before adding the one for a new image.
     */
    public List<OnPlayerEventListener> getCache() {
        return playerListeners;
    }

    public void addOnPlayerEventListener(OnPlayerEventListener listener) {
        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    /**
     * Moves the player into container and plays dataSource (a null one keeps the current playback).
     */
    public void play(ViewGroup container, DataSource dataSource, String playMode) {
        relationAssist.attachContainer(container, dataSource == null);
        if (dataSource != null) {
            relationAssist.setDataSource(dataSource);
            relationAssist.play(true);
        }
    }

    public RelationAssist getAssist() {
        return relationAssist;
    }

    /**
     * The source playing, or null.
     */
    public DataSource getDataSource() {
        return relationAssist.getDataSource();
    }

    /**
     * Records the feed and the image index that play.
     */
    public void setPlaying(String feedId, int index) {
        playingFeedId = feedId;
        playingIndex = index;
    }

    /**
     * The feed id recorded last.
     */
    public String getPlayingFeedId() {
        return playingFeedId;
    }

    /**
     * The image index recorded last (-1 before any).
     */
    public int getPlayingIndex() {
        return playingIndex;
    }

    public void stop() {
        relationAssist.stop();
    }
}
