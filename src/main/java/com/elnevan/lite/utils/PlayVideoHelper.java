package com.elnevan.lite.utils;

import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.bean.InitInfo;
import com.kk.taurus.playerbase.utils.NetworkUtils;

/**
 * Holds the autoplay setting of list videos: the user's choice once made in the settings,
 * otherwise the server's default from the init data ("0" on wifi only, "1" always, "2" never).
 */
public class PlayVideoHelper {
    private static final String KEY_AUTO_PLAY = "auto_play_video";
    private static PlayVideoHelper instance;

    public static PlayVideoHelper getInstance() {
        if (instance == null) {
            instance = new PlayVideoHelper();
        }
        return instance;
    }

    public void setAutoPlay(boolean autoPlay) {
        Preferences.putInt(KEY_AUTO_PLAY, autoPlay ? 1 : 0);
    }

    public boolean isAutoPlayEnabled() {
        int choice = Preferences.getInt(KEY_AUTO_PLAY, -1);
        if (choice != -1) {
            return choice == 1;
        }
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        String mode = initInfo == null ? null : initInfo.getVideoAutoplay();
        if ("1".equals(mode)) {
            return true;
        }
        if ("2".equals(mode)) {
            return false;
        }
        return NetworkUtils.a(KuPiApplication.getInstance()) == NetworkUtils.NETWORK_WIFI;
    }
}
