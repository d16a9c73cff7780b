/*
 * Checks that a GIF post's mp4 plays in place of its picture in the home feed row, and then again
 * in the photo viewer. It also checks that the second play reads the proxy cache's local copy.
 * setUp clears the app's static players and cache, then starts a fresh server, and tearDown stops
 * it. The MediaPlayer shadow only plays registered sources, so the mp4 is registered twice: first
 * by its server URL, then by the cache's file path.
 */
package com.elnevan.lite.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FeedListAdapter;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.photo.PhotoActivity;
import com.elnevan.lite.video.play.GifAssistPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** GIF posts play their mp4 as a looping video (Robolectric's MediaPlayer shadow decodes). */
@RunWith(RobolectricTestRunner.class)
public class GifPlayTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts and before any activity launches, so no player or cache
        // left in the static fields by an earlier test is reused.
        Media.resetPlayers();
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    @Test
    public void gifLoopsThroughTheVideoCacheInTheListAndInTheViewer() throws Exception {
        String mp4 = server.base + "media/gif1.mp4";
        // 1000 ms long and prepared after 100 ms, so the state checks after 3700 ms fall well past
        // the clip's end; state 3 there reflects a restarted play.
        Media.register(server, "media/gif1.mp4", 1000, 100);
        HomeNewActivity home = AppDriver.launchHome();
        RecyclerView list = Media.feedList(home);
        FeedListAdapter adapter = (FeedListAdapter) list.getAdapter();

        // Scrolled to the GIF post: its row plays the mp4 in the picture's place, over and over.
        ListPlayTest.scrollUntil(list, () -> adapter.playingPosition != -1);
        // playingPosition stays -1 until some row plays, so the scroll loop stops at the first row
        // that starts, and that row must be post 2025.
        assertEquals("2025", adapter.getFeedItem(adapter.playingPosition).getId());
        AppDriver.advance(200);
        // gv_image is a nested list of pictures; the first picture's cell holds the player under
        // flVideo.
        RecyclerView pictures = Media.row(list, "2025").itemView.findViewById(R.id.gv_image);
        ViewGroup cell = pictures.getChildAt(0).findViewById(R.id.flVideo);
        assertNotNull(Media.playerIn(cell));
        // Here the source is still the server URL.
        assertEquals(mp4, GifAssistPlayer.getInstance().getDataSource().a());
        AppDriver.advance(3500);
        assertEquals(3, GifAssistPlayer.getInstance().getAssist().getState());

        // The first play fetched the mp4 into the cache; the cache now hands out its copy.
        AppDriver.waitUntil(() -> new File(KuPiApplication.getProxyCacheServer(home).a(mp4)).isFile());
        String copy = KuPiApplication.getProxyCacheServer(home).a(mp4);
        // Byte equality with the seed file shows that the cached copy is complete.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/gif1.mp4").toPath()),
                Files.readAllBytes(new File(copy).toPath()));
        // Without registering the copy's path, the viewer's player would fail to load it.
        Media.register(copy, 1000, 100);

        // Tapped, the GIF opens in the viewer, where it loops too.
        pictures.getChildAt(0).findViewById(R.id.vwOuter).performClick();
        PhotoActivity viewer = AppDriver.follow(home);
        AppDriver.advance(3500);
        ViewGroup page = viewer.findViewById(R.id.images_view);
        assertNotNull(Media.playerIn((ViewGroup) page.getChildAt(0).findViewById(R.id.flVideo)));
        // The viewer's source is the cached path, not the URL.
        assertEquals(copy, GifAssistPlayer.getInstance().getDataSource().a());
        assertEquals(3, GifAssistPlayer.getInstance().getAssist().getState());
    }
}
