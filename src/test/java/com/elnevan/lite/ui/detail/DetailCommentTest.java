/*
 * Robolectric tests of the comment list on post 2002, opened from home by user 1001 against a
 * local server. They cover sending comments and replies, with or without pictures and video, the
 * retry bar after a failed send, liking and unliking, and the long-press menu's copy, report and
 * delete items. setUp grants the storage, camera and audio permissions and waits for the post's
 * three comments, so every test starts from a loaded list. Each test acts through views and the
 * composer driver, runs the publish service where a send needs it, and checks both the adapter and
 * the server's tables.
 */
package com.elnevan.lite.ui.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.CommentBean;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.detail.slide.fragment.DetailBaseFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Comments on a post: comment and reply with media, retry, likes, the long-press menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetailDriver.ParcelingContextImpl.class)
public class DetailCommentTest {
    private StandInServer server;
    /**
     * Opened anew in setUp for each test, together with its page fragment.
     */
    private DetailSlideActivity detail;
    private DetailBaseFragment page;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // The composer's picture, video and camera paths need these permissions, so they are
        // granted before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        AppDriver.login(server, "1001");
        detail = DetailDriver.openFromHome(server, "2002", "1001");
        page = DetailDriver.page(detail);
        // Tests look up rows by comment id, so the three comments must be loaded first.
        AppDriver.waitUntil(() -> page.commentAdapter.getData().size() == 3);
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    /** The comment's row in the list, scrolled into view. */
    private View row(long commentId) {
        for (int i = 0; i < page.commentAdapter.getData().size(); i++) {
            if (page.commentAdapter.getData().get(i).getId() == commentId) {
                // Adds the adapter's header count to the data index to get the list position, so a
                // comment at data index 0 under one header sits at row 1.
                return DetailDriver.row(page.recyclerView, i + page.commentAdapter.getHeaderLayoutCount());
            }
        }
        // Fails the test when the id is not in the adapter's data.
        throw new AssertionError("no comment " + commentId);
    }

    private JsonObject newestComment() {
        JsonArray comments = server.table("comments");
        // The last row of the comments table is the most recent comment the server stored.
        return comments.get(comments.size() - 1).getAsJsonObject();
    }

    private static byte[] media(String name) throws Exception {
        // Reads a media file from the server's media folder so its bytes can be compared with what
        // was uploaded.
        return Files.readAllBytes(new File("stubs/server/media", name).toPath());
    }

    /** The long-press menu's item with this text. */
    private static TextView menuItem(String text) {
        // Taken from the latest popup window, so call this only after the long press that opened
        // the menu.
        PopupWindow menu = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) menu.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Matches items by exact text, including items hidden with GONE, which lets tests
            // assert that an item is hidden.
            if (((TextView) items.getChildAt(i)).getText().toString().equals(text)) {
                return (TextView) items.getChildAt(i);
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    @Test
    public void aCommentOnThePostAppearsFirstAndTheCountsGoUp() {
        detail.findViewById(R.id.ll_comment_input).performClick();
        DetailDriver.send("沙发没了");
        // This toast appears before the publish service runs, when the send is only queued.
        assertEquals("正在发布中", ShadowToast.getTextOfLatestToast());
        DetailDriver.runPublishService();

        // A new comment on the post goes to the top of the list, at index 0.
        AppDriver.waitUntil(() -> "沙发没了".equals(page.commentAdapter.getData().get(0).getContent()));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The post's comment count goes from 3 to 4 both in the page's bean and on the server.
        assertEquals("4", page.feedBean.getCommentcount());
        assertEquals(4, server.post("2002").get("commentcount").getAsInt());
        assertEquals("1001", newestComment().get("userId").getAsString());
    }

    @Test
    public void aReplyWithPicturesUploadsThemAndJoinsTheThread() throws Exception {
        row(6005).findViewById(R.id.tv_reply).performClick();
        // Tapping reply on comment 6005 puts its author's name into the composer's hint.
        assertEquals("回复 旅行的鱼:", ((TextView) DetailDriver.composer().findViewById(R.id.et_comment_input)).getHint().toString());
        DetailDriver.composer().findViewById(R.id.tv_select_image).performClick();
        DetailDriver.pick(detail, "pic1.png", "pic2.png");
        DetailDriver.send("有图为证");
        DetailDriver.runPublishService();

        // Comment 6005 is first in the list, and the new reply is nested under it rather than
        // added as a top-level row.
        AppDriver.waitUntil(() -> page.commentAdapter.getData().get(0).getReplys().size() == 1);
        CommentBean reply = page.commentAdapter.getData().get(0).getReplys().get(0);
        assertEquals("有图为证", reply.getContent());
        assertEquals("6005", newestComment().get("rootId").getAsString());
        assertEquals(2, reply.getImages().size());
        for (int i = 0; i < 2; i++) {
            String url = reply.getImages().get(i).getUrl();
            assertTrue(url, url.startsWith(server.base + "pic/"));
            // Each picture URL is the server base plus a key under pic/, and the server holds an
            // object under that key.
            assertTrue(server.objects.containsKey(url.substring(server.base.length())));
        }
    }

    @Test
    public void aCommentWithAVideoUploadsIt() throws Exception {
        detail.findViewById(R.id.ll_comment_input).performClick();
        DetailDriver.composer().findViewById(R.id.tv_select_video).performClick();
        DetailDriver.pick(detail, "video1.mp4");
        // Sending empty text with a video still publishes a comment.
        DetailDriver.send("");
        DetailDriver.runPublishService();

        AppDriver.waitUntil(() -> page.commentAdapter.getData().get(0).getVideos() != null);
        String url = page.commentAdapter.getData().get(0).getVideos().get(0).getVideourl();
        assertTrue(url, url.startsWith(server.base + "video/") && url.endsWith(".mp4"));
        // The stored object must equal the picked file byte for byte, and its key is the URL with
        // the base removed.
        assertArrayEquals(media("video1.mp4"), server.objects.get(url.substring(server.base.length())));
    }

    @Test
    public void aFailedSendShowsTheRetryBarWhoseRetrySendsItAgain() throws Exception {
        // With the server stopped, the send fails and the retry bar is shown.
        server.stop();
        detail.findViewById(R.id.ll_comment_input).performClick();
        DetailDriver.send("断网时写的");
        DetailDriver.runPublishService();
        View failBar = detail.findViewById(R.id.llCommentFail);
        AppDriver.waitUntil(failBar::isShown);

        // A new server means a new session, so the user logs in again before retrying.
        server = AppDriver.startServer();
        AppDriver.login(server, "1001");
        detail.findViewById(R.id.tvCommentAgain).performClick();
        // Retrying hides the bar at once, before the publish service runs again.
        assertFalse(failBar.isShown());
        DetailDriver.runPublishService();
        AppDriver.waitUntil(() -> "断网时写的".equals(page.commentAdapter.getData().get(0).getContent()));
        assertEquals("断网时写的", newestComment().get("content").getAsString());
    }

    @Test
    public void likeAndUnlikeAComment() {
        JsonObject comment = server.comment("6005");
        TextView count = row(6005).findViewById(R.id.tv_num);
        row(6005).findViewById(R.id.rl_praise).performClick();
        // The count shows 1 right after the click; the server's likedBy and likecount follow
        // asynchronously.
        assertEquals("1", count.getText().toString());
        AppDriver.waitUntil(() -> StandInServer.has(comment, "likedBy", "1001"));
        assertEquals(1, comment.get("likecount").getAsInt());

        row(6005).findViewById(R.id.rl_praise).performClick();
        // A second click unlikes, so the count drops back to 0 on the screen and then on the
        // server.
        assertEquals("0", count.getText().toString());
        AppDriver.waitUntil(() -> comment.get("likecount").getAsInt() == 0);
        assertFalse(StandInServer.has(comment, "likedBy", "1001"));
    }

    @Test
    public void longPressCopiesAndReportsOthersCommentsAndDeletesOnesOwn() {
        row(6005).findViewById(R.id.tv_content).performLongClick();
        // Comment 6005 belongs to another user, so its menu hides delete.
        assertEquals(View.GONE, menuItem("删除").getVisibility());
        menuItem("复制").performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the comment's text on the system clipboard.
        assertEquals("哈哈", clipboard.getText().toString());

        row(6005).findViewById(R.id.tv_content).performLongClick();
        menuItem("举报").performClick();
        AppDriver.waitUntil(() -> detail.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6005", server.table("reports").get(0).getAsJsonObject().get("objId").getAsString());

        row(6004).findViewById(R.id.tv_content).performLongClick();
        // Comment 6004 is user 1001's own, so its menu hides report and shows delete instead.
        assertEquals(View.GONE, menuItem("举报").getVisibility());
        menuItem("删除").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // After confirmation the list drops from 3 to 2 at once, and the server's commentcount
        // goes to 2 once the deletion lands.
        assertEquals(2, page.commentAdapter.getData().size());
        AppDriver.waitUntil(() -> server.comment("6004") == null);
        assertEquals(2, server.post("2002").get("commentcount").getAsInt());

        // A comment that comes without a user id gets someone else's menu.
        page.commentAdapter.addData(new com.google.gson.Gson().fromJson("{\"id\":6099,\"content\":\"嗯\"}", CommentBean.class));
        // The added comment has no userId, so it cannot match the logged-in user and gets the menu
        // shown for other people's comments.
        row(6099).findViewById(R.id.tv_content).performLongClick();
        assertEquals(View.GONE, menuItem("删除").getVisibility());
    }
}
