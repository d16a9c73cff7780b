/*
 * Drives the home feed's video rows through the shared AssistPlayer and checks its state codes
 * along the way: tap to play, loading, controller pause and resume, the complete cover with
 * replay, and the mobile-data notice and error notice with retry. It also covers auto-play that
 * follows scrolling and the share buttons on the complete cover. Each test gets new static players
 * and a fresh server, registers clip durations with the MediaPlayer shadow, and moves time with
 * AppDriver.advance. Play and share counts are read from the server's JSON under its db lock.
 */
package com.elnevan.lite.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FeedListAdapter;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.utils.PlayVideoHelper;
import com.elnevan.lite.video.play.AssistPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Videos of the home feed play in their rows (Robolectric's MediaPlayer shadow decodes). */
@RunWith(RobolectricTestRunner.class)
public class ListPlayTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Media.resetPlayers();
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    /**
     * Dispatches a raw down and up pair, 50 ms apart at (10, 10), instead of calling performClick,
     * so the player's touch handling sees a real gesture. The 400 ms advance then lets the
     * controller appear.
     */
    static void tap(ViewGroup view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppDriver.advance(400);
    }

    @Test
    public void tappedVideoPlaysInItsRowWithLoadingControllerAndCompleteCovers() {
        // Without wifi the row shows the mobile-data notice instead of playing, as the second test
        // shows.
        Media.wifi();
        // Auto-play off (the settings switch), so only the tap plays.
        PlayVideoHelper.getInstance().setAutoPlay(false);
        // A 2500 ms preparation time puts the check at 2100 ms inside the loading phase and the
        // check at 2600 ms after it.
        Media.register(server, "media/video2.mp4", 4000, 2500);
        HomeNewActivity home = AppDriver.launchHome();
        RecyclerView list = Media.feedList(home);
        FeedListAdapter.FeedViewHolder row = Media.row(list, "2030");

        row.itemView.findViewById(R.id.album_layout).performClick();
        ViewGroup player = Media.playerIn(row.videoContainer);

        assertNotNull(player);
        // Still preparing after two seconds: the loading cover shows.
        AppDriver.advance(2100);
        assertTrue(Media.shows(player, ProgressBar.class));
        AppDriver.advance(500);
        assertEquals(3, AssistPlayer.getInstance().getState());
        assertFalse(Media.shows(player, ProgressBar.class));

        // A tap shows the controller; its button pauses and resumes.
        tap(player);
        Media.shown(player, R.id.cover_player_controller_image_view_play_state).performClick();
        // The play-state button moves the state from 3 to 4, and a second click returns it to 3.
        assertEquals(4, AssistPlayer.getInstance().getState());
        AppDriver.advance(100);
        Media.shown(player, R.id.cover_player_controller_image_view_play_state).performClick();
        assertEquals(3, AssistPlayer.getInstance().getState());

        // At the end the complete cover offers a replay.
        AppDriver.advance(4500);
        assertEquals(6, AssistPlayer.getInstance().getState());
        Media.shown(player, R.id.iv_replay_btn).performClick();
        // A replay prepares again for 2500 ms, so after 3000 ms the state is back to 3.
        AppDriver.advance(3000);
        assertEquals(3, AssistPlayer.getInstance().getState());
        assertNull(Media.shown(player, R.id.iv_replay_btn));
    }

    @Test
    public void mobileNoticeAndPlaybackErrorBothRetry() {
        ShadowMediaPlayer.MediaInfo info = Media.register(server, "media/video2.mp4", 4000, 100);
        // Keeps the scheduled error event so that it can be removed before the retry.
        ShadowMediaPlayer.MediaEvent failure = info.scheduleErrorAtOffset(1500, 1, -1004);
        HomeNewActivity home = AppDriver.launchHome();
        FeedListAdapter.FeedViewHolder row = Media.row(Media.feedList(home), "2030");

        // On mobile data the player asks first and does not start.
        row.itemView.findViewById(R.id.album_layout).performClick();
        ViewGroup player = Media.playerIn(row.videoContainer);
        // No wifi() call here, so the shadow's default mobile network applies and the player stays
        // at state 1.
        AppDriver.advance(500);
        assertEquals("您正在使用移动网络！", ((TextView) Media.shown(player, R.id.tv_info)).getText().toString());
        assertEquals(1, AssistPlayer.getInstance().getState());
        Media.shown(player, R.id.iv_retry).performClick();
        AppDriver.advance(500);
        assertEquals(3, AssistPlayer.getInstance().getState());
        // The flag that resetPlayers cleared is set again by now.
        assertTrue(KuPiApplication.initialized);

        // A decoder error shows the error notice; retry plays again.
        AppDriver.advance(1500);
        assertEquals(-1, AssistPlayer.getInstance().getState());
        assertEquals("播放失败，点击重试", ((TextView) Media.shown(player, R.id.tv_info)).getText().toString());
        // Removing the event first means the retried play does not fail again at 1500 ms.
        info.removeEvent(failure);
        AppDriver.advance(100);
        Media.shown(player, R.id.iv_retry).performClick();
        AppDriver.advance(500);
        assertEquals(3, AssistPlayer.getInstance().getState());
        assertNull(Media.shown(player, R.id.tv_info));
    }

    @Test
    public void settledListPlaysFirstHalfVisibleVideoWhenAutoPlayIsOnAndStopsItScrolledOut() {
        Media.wifi();
        // Auto-play stays off while the feed loads, so state 0 confirms that nothing started by
        // itself.
        PlayVideoHelper.getInstance().setAutoPlay(false);
        Media.register(server, "media/video2.mp4", 60000, 100);
        Media.register(server, "media/video1.mp4", 60000, 100);
        HomeNewActivity home = AppDriver.launchHome();
        RecyclerView list = Media.feedList(home);
        FeedListAdapter adapter = (FeedListAdapter) list.getAdapter();
        AppDriver.advance(1000);
        assertEquals(0, AssistPlayer.getInstance().getState());

        PlayVideoHelper.getInstance().setAutoPlay(true);
        int before = Media.playTimes(server, "2030");
        // A 40 px scroll with auto-play now on lets the list settle and pick the half-visible
        // video row, at adapter position 1.
        list.smoothScrollBy(0, 40);
        AppDriver.advance(1000);
        assertEquals(3, AssistPlayer.getInstance().getState());
        assertEquals(1, adapter.getVideoPlayLogic().getPlayingPosition());
        // The play counter is bumped by a request to the server, so the test waits for it rather
        // than asserting it at once.
        AppDriver.waitUntil(() -> Media.playTimes(server, "2030") == before + 1);

        // Scrolled on until the row is out of sight: it stops; the next video row plays.
        int next = Media.playTimes(server, "2027");
        // Once the playing row leaves view, the position drops to -1 and the player reaches state
        // 5.
        scrollUntil(list, () -> adapter.getVideoPlayLogic().getPlayingPosition() == -1);
        assertEquals(5, AssistPlayer.getInstance().getState());
        scrollUntil(list, () -> AssistPlayer.getInstance().getState() == 3);
        assertEquals("2027", adapter.getFeedItem(adapter.getVideoPlayLogic().getPlayingPosition()).getId());
        AppDriver.waitUntil(() -> Media.playTimes(server, "2027") == next + 1);
    }

    @Test
    public void completeCoverSharesThePostThatPlayed() {
        Media.wifi();
        PlayVideoHelper.getInstance().setAutoPlay(false);
        Media.register(server, "media/video2.mp4", 1000, 100);
        HomeNewActivity home = AppDriver.launchHome();
        FeedListAdapter.FeedViewHolder row = Media.row(Media.feedList(home), "2030");
        row.itemView.findViewById(R.id.album_layout).performClick();
        AppDriver.advance(2000);
        ViewGroup player = Media.playerIn(row.videoContainer);
        // Read before the clicks, because the server's count already includes earlier shares.
        int before = shareCount("2030");
        // Moments, WeChat, QQ, Weibo and QZone (codes 110, 111, 112, 113, 116).
        for (int id : new int[]{R.id.ll_friend_circle, R.id.ll_wechat, R.id.ll_qq, R.id.ll_sina, R.id.ll_qzone}) {
            Media.shown(player, id).performClick();
        }
        // Five clicks, one per button, should add 5 to the count.
        AppDriver.waitUntil(() -> shareCount("2030") == before + 5);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    private int shareCount(String feedId) {
        // Locks server.db because the server may update the same JSON while it answers requests.
        synchronized (server.db) {
            return server.post(feedId).get("sharecount").getAsInt();
        }
    }

    /** Drags the list up a little at a time, letting it settle, until the condition holds. */
    static void scrollUntil(RecyclerView list, java.util.function.BooleanSupplier condition) {
        // At most 100 steps of 60 px, each followed by a 1000 ms settle; the assert below fails
        // the test if the condition never holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            list.smoothScrollBy(0, 60);
            AppDriver.advance(1000);
        }
        assertTrue(condition.getAsBoolean());
    }
}
