/*
 * Tests the WeChat emoji share that the jokes tab offers on its first row. A shadow of ShareAction
 * replaces share() and records the platform and media fields it holds, so nothing is really sent.
 * The test puts a GIF on the newest joke, taps the row's guide, answers the storage permission
 * request, and checks what was handed to share. A later launch checks that the guide no longer
 * shows.
 */
package com.elnevan.lite.ui.home.fragment.home;

import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.firstPage;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.openTab;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.posts;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.elnevan.lite.R;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The emoji share to WeChat that the first row of the jokes tab offers for its picture. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedEmojiShareTest.SharesSeen.class)
public class FeedEmojiShareTest {
    /**
     * Both permissions, in this order, are granted and then passed to onRequestPermissionsResult
     * with matching results.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Sees what the app hands to the Umeng stand-in's share. */
    @Implements(ShareAction.class)
    public static class SharesSeen {
        /**
         * Static, so values survive between tests; setUp clears both before each test.
         */
        static SHARE_MEDIA platform;
        static Object media;
        @RealObject
        private ShareAction share;

        /**
         * Replaces the real share: it reads the action's private platform and media fields by
         * reflection and returns without sharing.
         */
        @Implementation
        protected void share() {
            platform = ReflectionHelpers.getField(share, "platform");
            media = ReflectionHelpers.getField(share, "media");
        }
    }

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        SharesSeen.platform = null;
        SharesSeen.media = null;
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    /**
     * Tab 4 must be the list whose listType is "3"; the assertion fails early if the tabs are
     * reordered.
     */
    private static HomeListFragment jokes(HomeNewActivity home) {
        firstPage(home);
        HomeListFragment list = openTab(home, 4);
        assertEquals("3", list.listType);
        return list;
    }

    @Test
    public void theFirstJokesRowSendsItsPictureAsAnEmojiOnceStorageIsGranted() {
        // The newest joke carries a GIF.
        String id = HomeScreen.newest(server, post -> post.get("category").getAsInt() == 0).get(0);
        // A GIF served from the server's base URL becomes the post's only image, as both url and
        // thumbnail.
        String gif = server.base + "media/gif1.gif";
        JsonObject image = new JsonObject();
        image.addProperty("url", gif);
        image.addProperty("thumbnail", gif);
        server.post(id).add("imglist", new JsonArray());
        server.post(id).getAsJsonArray("imglist").add(image);

        HomeNewActivity home = AppDriver.launchHome();
        HomeListFragment list = jokes(home);
        assertEquals(id, posts(list).get(0));
        // Only the first row offers the guide; row 1 must not show it.
        assertFalse(row(list, 1).findViewById(R.id.iv_wechat_emoji_guidance).isShown());
        android.view.View guide = row(list, 0).findViewById(R.id.iv_wechat_emoji_guidance);
        assertTrue(guide.isShown());

        // Tapping hides the guide and asks for storage with request code 103, and nothing reaches
        // share until the permission is granted.
        guide.performClick();
        assertFalse(guide.isShown());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(103, request.requestCode);
        assertNull(SharesSeen.media);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The result is delivered by hand, which is what triggers the share once the permissions
        // are granted.
        home.onRequestPermissionsResult(103, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(SHARE_MEDIA.WEIXIN, SharesSeen.platform);
        // The shared media's url field must be the GIF the post carries.
        assertEquals(gif, ReflectionHelpers.getField(SharesSeen.media, "url"));

        // The guide has been used: it shows no more.
        list = jokes(AppDriver.launchHome());
        // A new launch builds the list again, and the guide stays hidden on the first row.
        assertFalse(row(list, 0).findViewById(R.id.iv_wechat_emoji_guidance).isShown());
    }
}
