/*
 * Tests the buttons on home feed rows: like, step, dislike reasons, the share sheet's channels,
 * collecting, reporting, video download, and liking a hot comment. Rows are found through
 * HomeScreen by post id. Each action is checked twice: the row or dialog is read at once after the
 * tap, then the StandInServer's JSON is polled until the request has landed. Several tests load
 * the same post in another tab afterwards, so the state the server kept for the user is shown to
 * come back in a freshly built row.
 */
package com.elnevan.lite.ui.home.fragment.home;

import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.firstPage;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.openTab;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.posts;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.row;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.google.gson.JsonObject;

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
import java.util.List;

/** The actions on a post of the home feed: like, step, dislike, the share sheet, hot comments. */
@RunWith(RobolectricTestRunner.class)
public class FeedRowActionsTest {
    /**
     * Both permissions in this order; the download test compares them to what the screen
     * requested.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * A fresh server for each test, so counts read at the start of a test belong to that test
     * alone.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    /**
     * Reads a TextView's text inside a row or dialog by view id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The resource id that the ImageView's drawable was created from, as Robolectric records it,
     * so icons can be compared with R.mipmap ids.
     */
    private static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The text color the view currently shows; it is compared with the color resource resolved by
     * the overload below.
     */
    private static int color(View view, int id) {
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    /** The row of the post in the list. */
    private static View rowOf(HomeListFragment list, String id) {
        assertTrue(rows(list).contains(id));
        return row(list, rows(list).indexOf(id));
    }

    /** The first post of the list of this category by another author than the user's. */
    private String firstOf(HomeListFragment list, int category, String notBy) {
        for (String id : posts(list)) {
            JsonObject post = server.post(id);
            if (post.get("category").getAsInt() == category && !post.get("userId").getAsString().equals(notBy)) {
                return id;
            }
        }
        // Throws an AssertionError, so the test fails and names the category when the page has no
        // such post.
        throw new AssertionError("no post of category " + category);
    }

    /**
     * Opens the share sheet from the post's row and insists that it is showing before a test taps
     * inside it.
     */
    private static Dialog shareSheet(HomeListFragment list, String id) {
        rowOf(list, id).findViewById(R.id.ll_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    /**
     * A missing field reads as 0; for a post without likecount, one like is then expected to give
     * 1.
     */
    private int count(JsonObject object, String field) {
        return object.has(field) ? object.get(field).getAsInt() : 0;
    }

    /**
     * Toasts come after async replies, so this polls the latest toast's text instead of reading it
     * once.
     */
    private void waitForToast(String text) {
        AppDriver.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void likeAndUnlikeChangeTheRowAtOnceAndTheServerKeepsTheLikeForTheUser() {
        AppDriver.login(server, "1001");
        HomeNewActivity home = AppDriver.launchHome();
        HomeListFragment list = firstPage(home);
        String id = firstOf(list, 2, "");
        JsonObject post = server.post(id);
        int likes = count(post, "likecount");

        View row = rowOf(list, id);
        row.findViewById(R.id.ll_praise).performClick();
        // On the tap the count goes to likes + 1 and the row switches color and icon, before the
        // server answers.
        assertEquals(String.valueOf(likes + 1), text(row, R.id.tv_b_praise_count));
        assertEquals(color(R.color.color_F25168), color(row, R.id.tv_b_praise_count));
        assertEquals(R.mipmap.b_praise_pressed_icon, icon(row, R.id.iv_b_praise_icon));
        AppDriver.waitUntil(() -> StandInServer.has(post, "likedBy", "1001"));
        assertEquals(likes + 1, count(post, "likecount"));

        // The pictures tab loads the post again: liked by this user; unliking it there.
        HomeListFragment pictures = openTab(home, 3);
        row = rowOf(pictures, id);
        assertEquals(String.valueOf(likes + 1), text(row, R.id.tv_b_praise_count));
        assertEquals(R.mipmap.b_praise_pressed_icon, icon(row, R.id.iv_b_praise_icon));
        row.findViewById(R.id.ll_praise).performClick();
        // Unliking in this tab sets the count back to likes, with the normal color and icon.
        assertEquals(String.valueOf(likes), text(row, R.id.tv_b_praise_count));
        assertEquals(color(R.color.color_333333), color(row, R.id.tv_b_praise_count));
        assertEquals(R.mipmap.b_praise_normal_icon, icon(row, R.id.iv_b_praise_icon));
        AppDriver.waitUntil(() -> !StandInServer.has(post, "likedBy", "1001"));
        assertEquals(likes, count(post, "likecount"));
    }

    @Test
    public void aChainRowIsLikedAndUnlikedForTheUser() {
        AppDriver.login(server, "1001");
        HomeListFragment list = firstPage(AppDriver.launchHome());
        String id = firstOf(list, 4, "");
        JsonObject post = server.post(id);
        int likes = count(post, "likecount");

        View row = rowOf(list, id);
        row.findViewById(R.id.ll_chains_praise).performClick();
        assertEquals(String.valueOf(likes + 1), text(row, R.id.tv_chains_praise_count));
        assertEquals(R.mipmap.b_praise_pressed_icon, icon(row, R.id.iv_chains_praise));
        AppDriver.waitUntil(() -> StandInServer.has(post, "likedBy", "1001") && count(post, "likecount") == likes + 1);

        row.findViewById(R.id.ll_chains_praise).performClick();
        assertEquals(String.valueOf(likes), text(row, R.id.tv_chains_praise_count));
        assertEquals(R.mipmap.b_praise_normal_icon, icon(row, R.id.iv_chains_praise));
        AppDriver.waitUntil(() -> !StandInServer.has(post, "likedBy", "1001") && count(post, "likecount") == likes);
    }

    @Test
    public void steppingMarksTheRowAndTakesBackTheUsersLike() {
        AppDriver.login(server, "1001");
        HomeListFragment list = firstPage(AppDriver.launchHome());
        String id = firstOf(list, 0, "");
        JsonObject post = server.post(id);
        int likes = count(post, "likecount");
        int steps = count(post, "unlikecount");
        View row = rowOf(list, id);
        // The like is made, and confirmed by the server, first, so the step below can be seen to
        // take it back.
        row.findViewById(R.id.ll_praise).performClick();
        AppDriver.waitUntil(() -> StandInServer.has(post, "likedBy", "1001"));

        row.findViewById(R.id.ll_step).performClick();
        assertEquals(R.mipmap.b_trample_pressed_icon, icon(row, R.id.iv_b_step_icon));
        assertEquals(color(R.color.color_F25168), color(row, R.id.tv_b_step_count));
        // The adapter's feed items are read at the row's index in rows(list) plus one; the step
        // count rises by one there.
        assertEquals(String.valueOf(steps + 1), list.getFeedAdapter().getFeedItem(rows(list).indexOf(id) + 1).getUnlikecount());
        // Stepping takes the like back in the row at once, and the server later drops 1001 from
        // likedBy.
        assertEquals(String.valueOf(likes), text(row, R.id.tv_b_praise_count));
        assertEquals(R.mipmap.b_praise_normal_icon, icon(row, R.id.iv_b_praise_icon));
        AppDriver.waitUntil(() -> !StandInServer.has(post, "likedBy", "1001"));
        assertEquals(likes, count(post, "likecount"));

        // A second step takes the step back.
        row.findViewById(R.id.ll_step).performClick();
        // A second step returns the icon, the color and the count to their values before the first
        // step.
        assertEquals(R.mipmap.b_trample_normal_icon, icon(row, R.id.iv_b_step_icon));
        assertEquals(color(R.color.color_333333), color(row, R.id.tv_b_step_count));
        assertEquals(String.valueOf(steps), list.getFeedAdapter().getFeedItem(rows(list).indexOf(id) + 1).getUnlikecount());
    }

    @Test
    public void dislikingAChainRowOffersItsReasonsThenRemovesItTellsTheServerAndShowsTheToast() {
        AppDriver.login(server, "1001");
        HomeNewActivity home = AppDriver.launchHome();
        HomeListFragment list = firstPage(home);
        String id = firstOf(list, 4, "");
        View row = rowOf(list, id);
        View reasons = row.findViewById(R.id.ll_chains_dislike);

        // "Reduce" closes the reasons and keeps the row.
        row.findViewById(R.id.tv_chains_uninterested).performClick();
        // Tapping the uninterested label opens the row's reasons; the reduce button then closes
        // them and the row stays.
        assertTrue(reasons.isShown());
        row.findViewById(R.id.iv_chains_reduce).performClick();
        assertFalse(reasons.isShown());
        assertTrue(row.findViewById(R.id.tv_chains_uninterested).isShown());

        row.findViewById(R.id.tv_chains_uninterested).performClick();
        row.findViewById(R.id.iv_chains_dislike).performClick();
        // Picking dislike removes the row from the list at once, before the server records
        // dislikedBy.
        assertFalse(rows(list).contains(id));
        View toast = home.homeFragment.getView().findViewById(R.id.iv_dislike_toast);
        assertTrue(toast.isShown());
        AppDriver.waitUntil(() -> StandInServer.has(server.post(id), "dislikedBy", "1001"));
        // After 2500 ms of advanced time the dislike toast must be hidden.
        AppDriver.advance(2500);
        assertFalse(toast.isShown());
    }

    @Test
    public void eachShareChannelSharesThroughUmengAndTheServerCountsTheShare() {
        // No login: sharing and its server count work without a user.
        HomeListFragment list = firstPage(AppDriver.launchHome());
        String id = posts(list).get(0);
        JsonObject post = server.post(id);
        int shares = count(post, "sharecount");
        // The five channels are tapped in turn on the same post, each from a newly opened sheet.
        int[] channels = {R.id.rl_share_wechat, R.id.rl_share_friend_circle, R.id.rl_share_qq, R.id.rl_share_qzone,
                R.id.rl_share_sina};
        for (int i = 0; i < channels.length; i++) {
            Dialog sheet = shareSheet(list, id);
            // Cleared each round, so the success toast checked below must come from this channel's
            // share.
            ShadowToast.reset();
            sheet.findViewById(channels[i]).performClick();
            assertFalse(sheet.isShowing());
            // Each share adds one: starting from 3 shares, the third channel (i = 2) expects 6.
            int expected = shares + i + 1;
            AppDriver.waitUntil(() -> count(post, "sharecount") == expected);
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            // The row is looked up again, so its share count is read after the list has updated.
            assertEquals(String.valueOf(expected), text(rowOf(list, id), R.id.tv_share_count));
        }
    }

    @Test
    public void theShareSheetCollectsAndUncollectsForTheUser() {
        AppDriver.login(server, "1001");
        HomeNewActivity home = AppDriver.launchHome();
        HomeListFragment list = firstPage(home);
        String id = firstOf(list, 2, "");
        JsonObject user = server.user("1001");

        Dialog sheet = shareSheet(list, id);
        // The sheet's collection icon starts out normal for a post the user hasn't collected.
        assertEquals(R.mipmap.collection_normal_icon, icon(sheet.getWindow().getDecorView(), R.id.iv_collection));
        sheet.findViewById(R.id.rl_collection).performClick();
        assertFalse(sheet.isShowing());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The sheet closes and shows the success toast at once; the user's collectedPosts gets the
        // id later.
        AppDriver.waitUntil(() -> StandInServer.has(user, "collectedPosts", id));

        // Loaded again, the post is collected; uncollecting asks first.
        HomeListFragment pictures = openTab(home, 3);
        // Tab 3 loads the post again, and its sheet shows the selected collection icon from the
        // server's state.
        sheet = shareSheet(pictures, id);
        assertEquals(R.mipmap.collection_select_icon, icon(sheet.getWindow().getDecorView(), R.id.iv_collection));
        sheet.findViewById(R.id.rl_collection).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("确定要取消收藏吗？"));
        // tv_cancel is the confirming button of the uncollect dialog, and its label is checked
        // here.
        TextView yes = confirm.findViewById(R.id.tv_cancel);
        assertEquals("确认", yes.getText().toString());
        yes.performClick();
        assertFalse(sheet.isShowing());
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        AppDriver.waitUntil(() -> !StandInServer.has(user, "collectedPosts", id));

        // A collect that the server refuses, the post being gone meanwhile, is taken back.
        synchronized (server.db) {
            // The post is removed from the server's table while holding server.db's monitor, so
            // the next collect request fails.
            server.table("posts").remove(server.post(id));
        }
        shareSheet(pictures, id).findViewById(R.id.rl_collection).performClick();
        // The failure toast comes after the server's reply; the sheet opened next must show the
        // icon as not collected.
        waitForToast("操作失败");
        sheet = shareSheet(pictures, id);
        assertEquals(R.mipmap.collection_normal_icon, icon(sheet.getWindow().getDecorView(), R.id.iv_collection));
    }

    @Test
    public void reportingWithAReasonShowsTheServersMessageButNotForOwnPosts() {
        AppDriver.login(server, "1001");
        HomeListFragment list = firstPage(AppDriver.launchHome());
        // The first category 0 post not written by 1001, so the report is allowed.
        String id = firstOf(list, 0, "1001");

        shareSheet(list, id).findViewById(R.id.rl_report).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        // The third reason; the server must store its label together with the post id and the user
        // id.
        TextView reason = reasons.findViewById(R.id.tv3);
        reason.performClick();
        assertFalse(reasons.isShowing());
        waitForToast("举报成功，我们会尽快处理");
        JsonObject report = server.table("reports").get(0).getAsJsonObject();
        assertEquals(id, report.get("objId").getAsString());
        assertEquals("1001", report.get("userId").getAsString());
        assertEquals("广告营销", report.get("reason").getAsString());

        // The user's own post: a tip instead of the reasons.
        String own = null;
        // Looks for a post of user 1001 on the first page to try reporting it.
        for (String post : posts(list)) {
            if (server.post(post).get("userId").getAsString().equals("1001")) {
                own = post;
                break;
            }
        }
        Dialog sheet = shareSheet(list, own);
        sheet.findViewById(R.id.rl_report).performClick();
        assertEquals("不可举报自己的发帖", ShadowToast.getTextOfLatestToast());
        // No reasons dialog opens: the latest dialog is still the share sheet.
        assertEquals(sheet, ShadowDialog.getLatestDialog());
        assertEquals(1, server.table("reports").size());
    }

    @Test
    public void theShareSheetDownloadsAVideoOnceStorageIsGranted() throws Exception {
        HomeNewActivity home = AppDriver.launchHome();
        HomeListFragment list = firstPage(home);
        // A category 2 post's sheet hides the download button; category 1 posts carry videos.
        assertFalse(shareSheet(list, firstOf(list, 2, "")).findViewById(R.id.rl_download).isShown());
        String id = firstOf(list, 1, "");
        JsonObject video = server.post(id).getAsJsonArray("videos").get(0).getAsJsonObject();

        Dialog sheet = shareSheet(list, id);
        sheet.findViewById(R.id.rl_download).performClick();
        assertFalse(sheet.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Download asks for both storage permissions with request code 102 before saving anything.
        assertEquals(102, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Once the grant arrives, saving starts with one toast, and a second toast reports the
        // end.
        home.onRequestPermissionsResult(102, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("正在保存至相册", ShadowToast.getTextOfLatestToast());
        waitForToast("已成功保存到相册");
        // The file is saved as the video's id followed by "d.mp4", in doupi under external
        // storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "doupi/" + video.get("id").getAsString() + "d.mp4");
        String url = video.get("videourl").getAsString();
        // The saved bytes must equal the served file: the url minus server.base is the path under
        // stubs/server.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server", url.substring(server.base.length())).toPath()),
                Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aHotCommentIsLikedAndUnlikedForTheUser() {
        AppDriver.login(server, "1001");
        HomeNewActivity home = AppDriver.launchHome();
        HomeListFragment list = firstPage(home);
        // The first hot comment under post 2030 is comment 5002, which shows 15 likes.
        View comment = ((android.support.v7.widget.RecyclerView) rowOf(list, "2030").findViewById(R.id.recycler_god_comment_list)).getChildAt(0);
        JsonObject hot = server.comment("5002");
        assertEquals("15", text(comment, R.id.tv_praise_count));

        comment.findViewById(R.id.rl_praise).performClick();
        // The count goes from 15 to 16 and the icon switches on the tap; the server's likecount
        // follows.
        assertEquals("16", text(comment, R.id.tv_praise_count));
        assertEquals(R.mipmap.praise_pressed_icon, icon(comment, R.id.iv_praise_icon));
        AppDriver.waitUntil(() -> StandInServer.has(hot, "likedBy", "1001") && count(hot, "likecount") == 16);

        // The videos tab loads the post again with the user's like; unliking it there.
        HomeListFragment videos = openTab(home, 2);
        comment = ((android.support.v7.widget.RecyclerView) rowOf(videos, "2030").findViewById(R.id.recycler_god_comment_list)).getChildAt(0);
        assertEquals("16", text(comment, R.id.tv_praise_count));
        assertEquals(R.mipmap.praise_pressed_icon, icon(comment, R.id.iv_praise_icon));
        comment.findViewById(R.id.rl_praise).performClick();
        assertEquals("15", text(comment, R.id.tv_praise_count));
        assertEquals(R.mipmap.praise_normal_icon, icon(comment, R.id.iv_praise_icon));
        AppDriver.waitUntil(() -> !StandInServer.has(hot, "likedBy", "1001") && count(hot, "likecount") == 15);
    }

    @Test
    public void collectingWithNobodyLoggedInOpensLogin() {
        // Nobody is logged in, so collecting from the sheet closes it and starts
        // LoginSignUpActivity.
        HomeNewActivity home = AppDriver.launchHome();
        HomeListFragment list = firstPage(home);
        Dialog sheet = shareSheet(list, posts(list).get(0));
        sheet.findViewById(R.id.rl_collection).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Without a user no collect takes place, so no success toast may have been shown.
        assertFalse("收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
