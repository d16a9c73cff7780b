/*
 * Plays a comment's video on its own page. After video1.mp4 is registered with the server, the
 * home feed is opened, and a tap on the video in post 2027's third hot comment opens
 * VideoCommentPageActivity. The test checks that the page's player is playing, that the end shows
 * a replay cover but no share row, and that back finishes the page.
 */
package com.elnevan.lite.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FeedListAdapter;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.video.playvideo.VideoCommentAssistPlayer;
import com.elnevan.lite.video.playvideo.VideoCommentPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A comment's video plays on its own page (Robolectric's MediaPlayer shadow decodes). */
@RunWith(RobolectricTestRunner.class)
public class CommentVideoTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The players are shared singletons; resetting them before the server starts keeps an
        // earlier test's state out of this one.
        Media.resetPlayers();
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    @Test
    public void commentVideoPlaysOnItsOwnPage() {
        Media.wifi();
        Media.register(server, "media/video1.mp4", 2000, 100);
        HomeNewActivity home = AppDriver.launchHome();
        RecyclerView list = Media.feedList(home);
        FeedListAdapter.FeedViewHolder row = Media.row(list, "2027");
        // The post's third hot comment has a video.
        RecyclerView comments = row.itemView.findViewById(R.id.recycler_god_comment_list);
        // Child 2 is the third comment row, and the first child of its media list is the video.
        RecyclerView media = comments.getChildAt(2).findViewById(R.id.rvImg);
        media.getChildAt(0).performClick();

        VideoCommentPageActivity page = AppDriver.follow(home);
        AppDriver.advance(1000);
        ViewGroup player = Media.playerIn(page.findViewById(R.id.layoutContainer));
        assertNotNull(player);
        // The shared comment player must be in state 3 one second after the page opens.
        assertEquals(3, VideoCommentAssistPlayer.getInstance().getState());
        // The comment page has its own covers: at the end a replay, but no share row.
        AppDriver.advance(2500);
        assertNotNull(Media.shown(player, R.id.iv_replay_btn));
        assertNull(Media.shown(player, R.id.layout_share));

        // Back shrinks the page away.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.advance(500);
        assertTrue(page.isFinishing());
    }
}
