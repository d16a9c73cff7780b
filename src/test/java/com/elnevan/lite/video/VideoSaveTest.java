/*
 * Saves a post's video from the detail page's share sheet and checks the progress overlay, the
 * file written under DCIM/Camera, and the media-scanner notice. A second request gives a toast
 * instead of saving again, and a video URL the server cannot supply leaves no file. Both tests
 * reach the detail page by clicking post 2030 in the home feed and following the started activity.
 * download() opens the sheet, taps its download row, and grants storage if the page asked for it.
 */
package com.elnevan.lite.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.home.HomeNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Saving a post's video from its page's share sheet. */
@RunWith(RobolectricTestRunner.class)
public class VideoSaveTest {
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

    /** The share sheet's download row, with storage granted when the page asks. */
    private static void download(DetailSlideActivity page) {
        // ivMore opens the share sheet as a dialog; the download row is looked up in that dialog,
        // not on the page.
        page.findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_download).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // Permissions are granted only when the last request used code 102; otherwise the page is
        // treated as already able to write. The zero-filled results array reads as all granted,
        // since PERMISSION_GRANTED is 0.
        if (request != null && request.requestCode == 102) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            page.onRequestPermissionsResult(102, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
    }

    @Test
    public void savesTheVideoToTheAlbumWithProgressAndOnlyOnce() throws Exception {
        HomeNewActivity home = AppDriver.launchHome();
        Media.row(Media.feedList(home), "2030").itemView.performClick();
        DetailSlideActivity page = AppDriver.follow(home);
        AppDriver.advance(1000);

        download(page);
        // This rl_download is the page's own progress overlay, a different view from the dialog's
        // row with the same id.
        View overlay = page.findViewById(R.id.rl_download);
        TextView tip = page.findViewById(R.id.tv_download_tip);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        AppDriver.waitUntil(() -> "保存成功".equals(tip.getText().toString()));
        // On success the bar shows 100, the top of its range.
        assertEquals(100, ((ProgressBar) page.findViewById(R.id.progress)).getProgress());
        AppDriver.advance(1000);
        // The overlay hides itself within the next second.
        assertEquals(View.GONE, overlay.getVisibility());
        // The file name is built from the post id, so post 2030 saves as v2030d.mp4.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/v2030d.mp4");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/video2.mp4").toPath()), Files.readAllBytes(saved.toPath()));
        // The saved path must be handed to the media scanner for the album to list it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

        // Asked again, the page says it is in the album already.
        download(page);
        // The second request finds the saved file, shows a toast and leaves the overlay hidden.
        assertEquals("已成功保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void aVideoThatCannotBeFetchedIsNotSaved() {
        synchronized (server.db) {
            // Points the video at a path the server has no file for, so the fetch fails.
            server.post("2030").getAsJsonArray("videos").get(0).getAsJsonObject().addProperty("videourl", server.base + "media/missing.mp4");
        }
        HomeNewActivity home = AppDriver.launchHome();
        Media.row(Media.feedList(home), "2030").itemView.performClick();
        DetailSlideActivity page = AppDriver.follow(home);
        AppDriver.advance(1000);

        download(page);
        AppDriver.waitUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page.findViewById(R.id.rl_download).getVisibility());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/v2030d.mp4");
        // No partial file is left behind, and nothing is passed to the scanner.
        assertFalse(saved.exists());
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }
}
