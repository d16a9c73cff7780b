package com.elnevan.lite.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FeedListAdapter;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.detail.DetailDriver;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.play.GifAssistPlayer;
import com.elnevan.lite.video.playvideo.VideoCommentAssistPlayer;
import com.kk.taurus.playerbase.widget.SuperContainer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * For the video tests. Robolectric's MediaPlayer shadow stands in for the decoder: a source plays
 * once the test registers its duration and preparation time; an unregistered one fails to load.
 */
public final class Media {
    private Media() {
    }

    /** Lets the seed file at path (e.g. "media/video1.mp4") play for durationMs, prepared after prepareMs. */
    static ShadowMediaPlayer.MediaInfo register(StandInServer server, String path, int durationMs, int prepareMs) {
        return register(server.base + path, durationMs, prepareMs);
    }

    /** Lets the URL or file play for durationMs, prepared after prepareMs. */
    static ShadowMediaPlayer.MediaInfo register(String source, int durationMs, int prepareMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, prepareMs);
        // The decoder shows its first picture as soon as it plays.
        info.scheduleInfoAtOffset(1, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), info);
        return info;
    }

    /** The shared players are singletons of the app: each test starts with new ones. */
    static void resetPlayers() throws Exception {
        for (Class<?> type : new Class<?>[]{AssistPlayer.class, GifAssistPlayer.class, VideoCommentAssistPlayer.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        java.lang.reflect.Field proxy = KuPiApplication.class.getDeclaredField("proxyCacheServer");
        proxy.setAccessible(true);
        proxy.set(null, null);
        KuPiApplication.initialized = false;
    }

    /** The device is on wifi (Robolectric's default network is mobile data). */
    public static void wifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The home feed list once its first page is shown and the start-up requests are answered. */
    public static RecyclerView feedList(Activity home) {
        RecyclerView[] list = new RecyclerView[1];
        AppDriver.waitUntil(() -> {
            list[0] = home.findViewById(R.id.rv_feed_list);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 3;
        });
        AppDriver.waitForAnswers();
        return list[0];
    }

    /** The row of the post in the list, laid out. */
    public static FeedListAdapter.FeedViewHolder row(RecyclerView list, String feedId) {
        FeedListAdapter adapter = (FeedListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (feedId.equals(adapter.getFeedItem(i).getId())) {
                return (FeedListAdapter.FeedViewHolder) list.getChildViewHolder(DetailDriver.row(list, i));
            }
        }
        throw new AssertionError("no row " + feedId);
    }

    /** How often the server counted the post's first video played. */
    static int playTimes(StandInServer server, String feedId) {
        synchronized (server.db) {
            return server.post(feedId).getAsJsonArray("videos").get(0).getAsJsonObject().get("playtimes").getAsInt();
        }
    }

    /** The player's view (render and covers), or null when it is shown nowhere. */
    static ViewGroup playerIn(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof SuperContainer) {
                return (ViewGroup) container.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether a view of exactly this class shows under root. */
    static boolean shows(View root, Class<?> type) {
        if (root.getClass() == type && root.isShown()) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown view with this id under root, or null. */
    static View shown(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.isShown() ? view : null;
    }
}
