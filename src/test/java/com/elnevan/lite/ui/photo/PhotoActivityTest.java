/*
 * Exercises the picture viewer as the app reaches it, from a post in the home feed, from a hot
 * comment, or from a profile's avatar, against a StandInServer started per test. openFromHome
 * clicks a picture in the feed row, follows the started intent into the PhotoActivity and runs the
 * looper for a second so the pages load. The touch helpers build MotionEvents with explicit times
 * and dispatch them straight to a view, so double taps and drags happen without real gesture
 * timing. The tests then check the counter, zooming and drag-to-close in FloatViewPager, saving
 * into DCIM/Camera after storage is granted, sharing that depends on the post's approval, and the
 * avatar-only mode.
 */
package com.elnevan.lite.ui.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FeedListAdapter;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.video.Media;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The picture viewer, opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    /** Opens the viewer from the picture at index of the post's row in the home feed. */
    private PhotoActivity openFromHome(String feedId, int index) {
        // A comment index of -1 selects the branch for the post's own pictures.
        return openFromHome(feedId, -1, index);
    }

    /**
     * Opens the viewer from the picture at index of the post's row in the home feed, or of its hot
     * comment at comment (-1: the post's own pictures).
     */
    private PhotoActivity openFromHome(String feedId, int comment, int index) {
        HomeNewActivity home = AppDriver.launchHome();
        // Media.row finds the view holder for feedId in the home list, and its child lists are
        // used below.
        FeedListAdapter.FeedViewHolder row = Media.row(Media.feedList(home), feedId);
        if (comment < 0) {
            RecyclerView pictures = row.itemView.findViewById(R.id.gv_image);
            // Post pictures take the click on their vwOuter child, while comment pictures take it
            // on the row itself.
            pictures.getChildAt(index).findViewById(R.id.vwOuter).performClick();
        } else {
            RecyclerView comments = row.itemView.findViewById(R.id.recycler_god_comment_list);
            RecyclerView pictures = comments.getChildAt(comment).findViewById(R.id.rvImg);
            pictures.getChildAt(index).performClick();
        }
        // follow turns the activity that home started into the viewer; the 1000 ms advance lets
        // the pager and counter settle before the tests read them.
        PhotoActivity viewer = AppDriver.follow(home);
        AppDriver.advance(1000);
        return viewer;
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // Each event gets its own time as both down time and event time, with meta state 0;
        // recycle returns the pooled event once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Two 50 ms taps at the centre, the second starting 150 ms after the first, which is within
     * the platform's 300 ms double-tap timeout; the 500 ms advance lets the zoom animation finish.
     */
    private static void doubleTap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y, now);
        touch(view, MotionEvent.ACTION_UP, x, y, now + 50);
        touch(view, MotionEvent.ACTION_DOWN, x, y, now + 150);
        touch(view, MotionEvent.ACTION_UP, x, y, now + 200);
        AppDriver.advance(500);
    }

    /** Drags the view's middle down by dy, finger lifted. */
    private static void dragDown(View view, float dy) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y, now);
        // Ten moves at 20 ms steps, each one dy/10 further; for dy = 300 the finger passes y+30,
        // y+60 … y+300 and then lifts at 220 ms.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, now + 20 * i);
        }
        touch(view, MotionEvent.ACTION_UP, x, y + dy, now + 220);
        // The 1000 ms advance lets the release animation, or the finish, run before the
        // assertions.
        AppDriver.advance(1000);
    }

    @Test
    public void postPicturesPageWithCounterZoomAndDragDownToClose() {
        PhotoActivity viewer = openFromHome("2029", 1);
        TextView counter = viewer.findViewById(R.id.tv_counter);
        // Picture index 1 of post 2029's two, so the counter starts at 2/2 and reads 1/2 once the
        // pager moves to item 0.
        assertEquals("2/2", counter.getText().toString());
        FloatViewPager pager = viewer.findViewById(R.id.images_view);
        pager.setCurrentItem(0);
        AppDriver.advance(500);
        assertEquals("1/2", counter.getText().toString());

        // A zoomed picture keeps the drag for itself: the viewer stays.
        PhotoView photo = pager.getChildAt(0).findViewById(R.id.iv_photo_view);
        // The drawable arrives from an asynchronous load, so the test waits for it before double
        // tapping.
        AppDriver.waitUntil(() -> photo.getDrawable() != null);
        doubleTap(photo);
        // Scale is compared within 0.01; the drag below is a third of the pager's height.
        assertEquals(2f, photo.getScale(), 0.01f);
        dragDown(pager, pager.getHeight() / 3f);
        assertFalse(viewer.isFinishing());

        // At its fitted size a drag down carries it off and closes the viewer.
        doubleTap(photo);
        // A second double tap returns the picture to 1x, and the same third-of-height drag then
        // finishes the viewer.
        assertEquals(1f, photo.getScale(), 0.01f);
        dragDown(pager, pager.getHeight() / 3f);
        assertTrue(viewer.isFinishing());
    }

    /** Taps the download button and grants storage, as the user does when asked. */
    private static void download(PhotoActivity viewer) {
        // Saving needs storage first: the tap only requests permissions, with code 101. The test
        // completes the request by granting it in the shadow application and calling back with an
        // all-0 int array, which reads as PERMISSION_GRANTED for each permission.
        viewer.findViewById(R.id.iv_download).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(viewer).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        viewer.onRequestPermissionsResult(101, request.requestedPermissions, granted);
    }

    private static File[] album() {
        // listFiles gives null while the directory does not exist yet, and that is treated as an
        // empty album.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void savesThePictureToTheAlbumOnceStorageIsGranted() throws Exception {
        PhotoActivity viewer = openFromHome("2029", 1);
        download(viewer);
        AppDriver.waitUntil(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = album();
        // A single file with a .jpg name that holds exactly the bytes of pic2.png, so the
        // downloaded picture is written byte for byte.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/pic2.png").toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void commentPicturesShowALongPictureAndSaveAGif() throws Exception {
        // Hot comment 2 of post 2029, picture 1 of its three; the page for the long picture
        // carries the tag "long".
        PhotoActivity viewer = openFromHome("2029", 2, 1);
        TextView counter = viewer.findViewById(R.id.tv_counter);
        assertEquals("2/3", counter.getText().toString());
        FloatViewPager pager = viewer.findViewById(R.id.images_view);
        View longPage = pager.findViewWithTag("long");
        SubsamplingScaleImageView longPicture = longPage.findViewById(R.id.iv_long_image);
        // The long picture is shown in tiles once drawn, fitted to the width from its top.
        Canvas screen = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
        AppDriver.waitUntil(() -> {
            longPicture.draw(screen);
            return longPicture.isReady();
        });
        assertEquals(View.GONE, longPage.findViewById(R.id.loading_view_loading).getVisibility());
        // The centre's y before the drag; an upward drag (negative dy) must raise it, meaning the
        // view has moved further down the picture.
        float top = longPicture.getCenter().y;
        // Dragged up, it scrolls down the picture instead of closing the viewer.
        dragDown(pager, -pager.getHeight() / 3f);
        assertFalse(viewer.isFinishing());
        assertTrue(longPicture.getCenter().y > top);

        // Item 2 is the GIF, which is saved under a .gif name with the same bytes as gif1.gif.
        pager.setCurrentItem(2);
        AppDriver.advance(500);
        assertEquals("3/3", counter.getText().toString());
        download(viewer);
        AppDriver.waitUntil(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = album();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".gif"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/gif1.gif").toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    /**
     * Reads sharecount from the server's post row under the db monitor.
     */
    private int shareCount(String feedId) {
        synchronized (server.db) {
            return server.post(feedId).get("sharecount").getAsInt();
        }
    }

    @Test
    public void sharesThePictureOfAnApprovedPostOnly() {
        // Post 2026 is refused sharing: a toast appears and no dialog is opened.
        PhotoActivity refused = openFromHome("2026", 0);
        refused.findViewById(R.id.iv_share).performClick();
        assertEquals("该贴暂未审核通过不可被分享", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        int before = shareCount("2029");
        PhotoActivity viewer = openFromHome("2029", 0);
        viewer.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_wechat).performClick();
        // WeChat is tapped in the share dialog; the wait needs both the success toast and a share
        // count above its earlier value, after which the dialog is no longer showing.
        AppDriver.waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()) && shareCount("2029") > before);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profileAvatarShowsAloneWithoutPostActions() {
        HomeNewActivity home = AppDriver.launchHome();
        RecyclerView list = Media.feedList(home);
        // Layout position 1 of the home feed holds a post whose author icon opens a profile page.
        list.findViewHolderForLayoutPosition(1).itemView.findViewById(R.id.iv_user_icon).performClick();
        Activity profile = AppDriver.follow(home);
        // Clicks on each poll until a click queues an activity start; peek leaves that start
        // queued for follow to take.
        AppDriver.waitUntil(() -> {
            profile.findViewById(R.id.iv_user_icon).performClick();
            return shadowOf(profile).peekNextStartedActivity() != null;
        });
        PhotoActivity viewer = AppDriver.follow(profile);
        AppDriver.advance(1000);
        FloatViewPager pager = viewer.findViewById(R.id.images_view);
        // Only one page, the avatar, and the counter, download, share and tv_send_wechat_emoji
        // views are all hidden.
        assertEquals(1, pager.getAdapter().getCount());
        PhotoView avatar = pager.getChildAt(0).findViewById(R.id.iv_photo_view);
        AppDriver.waitUntil(() -> avatar.getDrawable() != null);
        for (int id : new int[]{R.id.tv_counter, R.id.iv_download, R.id.iv_share, R.id.tv_send_wechat_emoji}) {
            assertFalse(viewer.findViewById(id).isShown());
        }
        // A tap on the picture closes the viewer.
        avatar.performClick();
        AppDriver.advance(500);
        assertTrue(viewer.isFinishing());
    }
}
