/*
 * Takes a wide video on the post page from inline to full screen and back through the player's
 * controller. The video is started in the home feed, then the post is opened so that its page
 * takes the shared AssistPlayer over. The switch asks for landscape, rotate hands the page a
 * landscape configuration, and the player moves to listPlayContainer with a GestureCover added. A
 * horizontal swipe there seeks, and back asks for portrait, after which the player returns to the
 * page's container, still playing.
 */
package com.elnevan.lite.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FeedListAdapter;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.utils.PlayVideoHelper;
import com.elnevan.lite.video.cover.GestureCover;
import com.elnevan.lite.video.play.AssistPlayer;
import com.kk.taurus.playerbase.receiver.BaseCover;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The controller's full-screen switch on the post page (Robolectric's MediaPlayer shadow decodes). */
@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The players are shared singletons, so they are reset before each test.
        Media.resetPlayers();
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    /** The system turns the screen as the page asked; the page handles the change itself. */
    private static void rotate(DetailSlideActivity page, int orientation) {
        // A copy of the current configuration with only the orientation changed, so nothing else
        // differs from the page's own.
        Configuration config = new Configuration(page.getResources().getConfiguration());
        config.orientation = orientation;
        page.onConfigurationChanged(config);
        // The 300 lets the player move between containers before the checks.
        AppDriver.advance(300);
    }

    private static void swipe(ViewGroup view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // The vertical middle of the view, so the swipe is purely horizontal.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart, each a tenth further: on a 400-wide view, going from 100 to
            // 300 steps x by 20.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        // The up event comes 220 ms after the down, 20 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, toX, y, 0));
        AppDriver.advance(100);
    }

    private static boolean hasGestureCover() {
        // Searches the covers in the shared player's receiver group and answers true as soon as
        // one is a GestureCover.
        for (BaseCover cover : AssistPlayer.getInstance().getReceiverGroup().getCovers()) {
            if (cover instanceof GestureCover) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playingVideoGoesFullScreenFromTheControllerAndBack() {
        Media.wifi();
        // Auto play is off, so the video starts only on the album tap below.
        PlayVideoHelper.getInstance().setAutoPlay(false);
        Media.register(server, "media/video1.mp4", 60000, 100);
        HomeNewActivity home = AppDriver.launchHome();
        RecyclerView list = Media.feedList(home);
        // A wide video (a tall one has no full-screen switch).
        FeedListAdapter.FeedViewHolder row = Media.row(list, "2027");
        // Tapping the media starts playback in the feed.
        row.itemView.findViewById(R.id.album_layout).performClick();
        AppDriver.advance(500);

        // The playing post opens; its page takes the playback over.
        row.itemView.performClick();
        DetailSlideActivity page = AppDriver.follow(home);
        AppDriver.advance(1000);
        ViewGroup inPage = page.findViewById(R.id.layoutContainer);
        ViewGroup player = Media.playerIn(inPage);
        assertNotNull(player);
        assertEquals(3, AssistPlayer.getInstance().getState());

        // The controller's switch turns the screen; the player fills it with the gesture cover.
        ListPlayTest.tap(player);
        Media.shown(player, R.id.cover_player_controller_image_view_switch_screen).performClick();
        // The switch only asks for landscape; the change itself is delivered by rotate.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        rotate(page, Configuration.ORIENTATION_LANDSCAPE);
        assertNotNull(Media.playerIn(page.findViewById(R.id.listPlayContainer)));
        assertTrue(hasGestureCover());
        assertEquals(3, AssistPlayer.getInstance().getState());
        // A swipe across half the width seeks half a minute on (of the 60 s video).
        ViewGroup full = Media.playerIn(page.findViewById(R.id.listPlayContainer));
        int before = AssistPlayer.getInstance().getRelationAssist().getPlayer().getCurrentPosition();
        swipe(full, full.getWidth() / 4f, full.getWidth() * 3 / 4f);
        int after = AssistPlayer.getInstance().getRelationAssist().getPlayer().getCurrentPosition();
        // Half the width maps to about 30 s of the 60 s video, and anything from 25 to 35 s is
        // accepted.
        assertTrue(after - before > 25000 && after - before < 35000);

        // Back turns it upright again: the player returns to the page, still playing.
        page.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        rotate(page, Configuration.ORIENTATION_PORTRAIT);
        // After the rotation the full-screen container is empty, the page's container holds the
        // player again, and the gesture cover is gone.
        assertNull(Media.playerIn(page.findViewById(R.id.listPlayContainer)));
        assertNotNull(Media.playerIn(inPage));
        assertTrue(!hasGestureCover());
        assertEquals(3, AssistPlayer.getInstance().getState());
        // The page stays open because back was used up by leaving full screen.
        assertTrue(!page.isFinishing());
    }
}
