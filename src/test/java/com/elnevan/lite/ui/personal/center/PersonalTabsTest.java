/*
 * Exercises the tabs of PersonalCenterActivity: the posts list (PublishFragment), the liked list
 * (PraiseFragment), the comments list (CommentFragment) and, on one's own page, the collections
 * list (CollectionFragment). Tests seed or change rows on the server, open a page with open, and
 * find a tab's RecyclerView through tab and list. They reach a given post's row with postRow,
 * which first waits for a first page of at most 20 rows. Actions in rows are then checked twice:
 * on the row's views right after a tap, and on the server's rows once its answer lands. Several
 * tests open two pages in turn, acting on another user's page and then checking the result on
 * one's own.
 */
package com.elnevan.lite.ui.personal.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.chains.detail.ChainsDetailActivity;
import com.elnevan.lite.ui.comment.CommentDetailActivity;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.personal.center.Praise.PraiseFragment;
import com.elnevan.lite.ui.personal.center.collection.CollectionFragment;
import com.elnevan.lite.ui.personal.center.comment.CommentFragment;
import com.elnevan.lite.ui.personal.center.publish.PublishFragment;
import com.elnevan.lite.ui.topicdetail.TopicDetailActivity;
import com.elnevan.lite.video.Media;
import com.elnevan.lite.video.play.AssistPlayer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every page opened here, including a second or third page within one test, is destroyed by the
 * base class after the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalTabsTest extends PersonalCenterTestBase {

    /** Scrolls the list to its end and lets it settle, as a fling to the bottom does. */
    private static void scrollToEnd(RecyclerView list) {
        // Scrolls to the last row index; this needs an adapter with at least one row, since an
        // empty one gives -1.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Three seconds of clock time let the smooth scroll finish, and let a load of the next
        // page return if the scroll started one.
        AppDriver.advance(3000);
    }

    /**
     * Returns the notice text only while the tab's no_data view is visible; null means that view
     * is hidden.
     */
    private static String emptyNotice(android.support.v4.app.Fragment tab) {
        View empty = tab.getView().findViewById(R.id.no_data);
        return empty.getVisibility() == View.VISIBLE
                ? ((TextView) empty.findViewById(R.id.tv_empty_notice)).getText().toString() : null;
    }

    @Test
    public void ownPostsTabPagesThroughTheUsersPosts() {
        // Sixteen copies of post 2008 get ids 12001 to 12016 and createtimestamp values that drop
        // by one with each i, so copy 16 has the smallest time. The copies keep 2008's userId, and
        // the test expects them among 1003's posts.
        for (int i = 1; i <= 16; i++) {
            JsonObject post = server.post("2008").deepCopy();
            post.addProperty("id", String.valueOf(12000 + i));
            post.addProperty("content", "旧帖" + i);
            post.addProperty("createtimestamp", 1700000000000L - i);
            server.table("posts").add(post);
        }
        // total is counted after the copies are added; the list must first show a page of 20, then
        // all total rows after the scroll.
        int total = newest("posts", "1003", "createtimestamp").size();
        PersonalCenterActivity activity = open("1003");
        RecyclerView list = list(tab(activity, PublishFragment.class));
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        scrollToEnd(list);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == total);
        // The last row is copy 16, since it has the smallest time; endsWith leaves room for text
        // the row puts before the post content.
        TextView last = row(list, total - 1).findViewById(R.id.tv_content);
        assertTrue(last.getText().toString().endsWith("旧帖16"));
        // A further scroll past the end must not add rows.
        scrollToEnd(list);
        assertEquals(total, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyAndOfflineTabsSayWhy() {
        // Logged out, 1004's liked tab shows the empty notice, while the posts tab shows no
        // notice.
        PersonalCenterActivity activity = open("1004");
        PraiseFragment liked = tab(activity, PraiseFragment.class);
        AppDriver.waitUntil(() -> "这里还什么都没有哦".equals(emptyNotice(liked)));
        assertEquals(null, emptyNotice(tab(activity, PublishFragment.class)));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the server stopped, a freshly opened page shows the offline
        // notice on all three tabs checked.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();
        PersonalCenterActivity offline = open("1004");
        assertEquals("网络不可用，请检查网络", emptyNotice(tab(offline, PublishFragment.class)));
        assertEquals("网络不可用，请检查网络", emptyNotice(tab(offline, PraiseFragment.class)));
        assertEquals("网络不可用，请检查网络", emptyNotice(tab(offline, CommentFragment.class)));
    }

    @Test
    public void aLikeInTheListShowsInTheLikedTabWhereItIsTakenBack() {
        // 1001 likes 1003's post 2028 from 1003's posts tab, then finds that like on its own liked
        // tab.
        AppDriver.login(server, "1001");
        PersonalCenterActivity other = open("1003");
        RecyclerView posts = list(tab(other, PublishFragment.class));
        View post = postRow(posts, "1003", "2028");
        JsonObject liked = server.post("2028");
        int likes0 = liked.get("likecount").getAsInt();
        assertEquals(String.valueOf(likes0), ((TextView) post.findViewById(R.id.tv_b_praise_count)).getText().toString());
        // The shown count rises right after the tap; the server's likedBy list and likecount
        // change only when the request arrives, hence the wait.
        click(post.findViewById(R.id.ll_praise));
        assertEquals(String.valueOf(likes0 + 1), ((TextView) post.findViewById(R.id.tv_b_praise_count)).getText().toString());
        AppDriver.waitUntil(() -> StandInServer.has(liked, "likedBy", "1001"));
        assertEquals(likes0 + 1, liked.get("likecount").getAsInt());

        PersonalCenterActivity own = open("1001");
        RecyclerView likes = list(tab(own, PraiseFragment.class));
        // The liked tab holds just this one like, and its time text ends with a fixed suffix.
        AppDriver.waitUntil(() -> likes.getAdapter().getItemCount() == 1);
        View like = row(likes, 0);
        assertTrue(((TextView) like.findViewById(R.id.tv_praise_time)).getText().toString().endsWith("赞过"));
        // Tapping the like area in the liked tab takes the like back on the server, which returns
        // likecount to its first value.
        click(like.findViewById(R.id.rl_praise));
        AppDriver.waitUntil(() -> !StandInServer.has(liked, "likedBy", "1001"));
        assertEquals(likes0, liked.get("likecount").getAsInt());
    }

    @Test
    public void ownPostIsDeletedInTwoSteps() {
        AppDriver.login(server, "1001");
        PersonalCenterActivity activity = open("1001");
        RecyclerView posts = list(tab(activity, PublishFragment.class));
        int count = newest("posts", "1001", "createtimestamp").size();
        View post = postRow(posts, "1001", "2026");
        // Deletion takes two taps: the delete icon shows the confirm bar, and only its confirm
        // button goes on to delete.
        click(post.findViewById(R.id.iv_delete_icon));
        assertEquals(View.VISIBLE, post.findViewById(R.id.ll_delete).getVisibility());
        click(post.findViewById(R.id.iv_cancel_delete));
        // Cancel hides the bar as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, post.findViewById(R.id.ll_delete).getVisibility());
        click(post.findViewById(R.id.iv_delete_icon));
        click(post.findViewById(R.id.iv_confirm_delete));
        // The list drops one row and post 2026 leaves the server while post 2021 stays, so only
        // the tapped post is removed.
        AppDriver.waitUntil(() -> posts.getAdapter().getItemCount() == count - 1);
        assertEquals(null, server.post("2026"));
        assertTrue(server.post("2021") != null);
    }

    @Test
    public void hotCommentUnderAPostIsLikedAndUnliked() {
        AppDriver.login(server, "1001");
        PersonalCenterActivity activity = open("1005");
        RecyclerView posts = list(tab(activity, PublishFragment.class));
        // Post 2030's row holds its own list of hot comments; the test ties the first of them to
        // comment 5002.
        RecyclerView hot = postRow(posts, "1005", "2030").findViewById(R.id.recycler_god_comment_list);
        View first = hot.findViewHolderForAdapterPosition(0).itemView;
        JsonObject comment = server.comment("5002");
        click(first.findViewById(R.id.rl_praise));
        AppDriver.waitUntil(() -> StandInServer.has(comment, "likedBy", "1001"));
        // Comment 5002's likecount goes from 15 to 16 and back, each change checked after the
        // server adds or drops 1001 in likedBy.
        assertEquals(16, comment.get("likecount").getAsInt());
        click(first.findViewById(R.id.rl_praise));
        AppDriver.waitUntil(() -> !StandInServer.has(comment, "likedBy", "1001"));
        assertEquals(15, comment.get("likecount").getAsInt());
    }

    @Test
    public void shareFromARowAndSaveItsVideo() {
        AppDriver.login(server, "1001");
        // Both storage permissions are granted before the page opens, since the save below writes
        // to public storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonalCenterActivity activity = open("1003");
        RecyclerView posts = list(tab(activity, PublishFragment.class));
        View video = postRow(posts, "1003", "2023");
        JsonObject post = server.post("2023");
        int shares = post.get("sharecount").getAsInt();
        click(video.findViewById(R.id.ll_share));
        // The rl_share_wechat target raises sharecount on the server by one, and the row, looked
        // up again afterwards, shows the new count.
        click(dialogView().findViewById(R.id.rl_share_wechat));
        AppDriver.waitUntil(() -> post.get("sharecount").getAsInt() == shares + 1);
        assertEquals(String.valueOf(shares + 1), ((TextView) postRow(posts, "1003", "2023").findViewById(R.id.tv_share_count)).getText().toString());

        click(postRow(posts, "1003", "2023").findViewById(R.id.ll_share));
        // Saving writes the post's video into DCIM/Camera under a name holding the post id, with
        // the same length as the server's media file, and hands its path to the media scanner; the
        // checks wait for the tip text first.
        click(dialogView().findViewById(R.id.rl_download));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/v2023d.mp4");
        TextView tip = activity.findViewById(R.id.tv_download_tip);
        AppDriver.waitUntil(() -> "保存成功".equals(tip.getText().toString()));
        assertEquals(new File("stubs/server/media/video1.mp4").length(), saved.length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }

    @Test
    public void rowsOpenThePostItsTopicAndItsAuthor() {
        AppDriver.login(server, "1001");
        // Marking post 2002 as liked by 1001 before the page opens gives the liked tab exactly one
        // row.
        server.set(server.post("2002"), "likedBy", "1001", true);
        PersonalCenterActivity activity = open("1001");
        RecyclerView likes = list(tab(activity, PraiseFragment.class));
        AppDriver.waitUntil(() -> likes.getAdapter().getItemCount() == 1);
        View like = row(likes, 0);

        // Tapping the row opens the post's detail with FEED_ID 2002.
        click(like);
        Intent detail = next(activity);
        assertEquals(DetailSlideActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2002", detail.getStringExtra("FEED_ID"));

        TextView content = like.findViewById(R.id.tv_content);
        // The topic is a ClickableSpan over the first character of the content; calling its
        // onClick opens the topic page for topic 302.
        ClickableSpan topic = ((Spanned) content.getText()).getSpans(0, 1, ClickableSpan.class)[0];
        topic.onClick(content);
        Intent topicPage = next(activity);
        assertEquals(TopicDetailActivity.class.getName(), topicPage.getComponent().getClassName());
        assertEquals("302", ((TopicBean.TopicInfo) topicPage.getSerializableExtra("TOPIC_INFO")).getId());

        // The nickname opens the author's page, here user 1002, with a UserInfo extra like the one
        // open builds.
        click(like.findViewById(R.id.tv_user_nickname));
        Intent author = next(activity);
        assertEquals(PersonalCenterActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("1002", ((UserInfo) author.getSerializableExtra("USER_INFO")).getId());
    }

    @Test
    public void aPostCollectedFromTheShareDialogShowsInTheCollectionsTab() {
        AppDriver.login(server, "1001");
        PersonalCenterActivity other = open("1003");
        RecyclerView posts = list(tab(other, PublishFragment.class));
        // Collecting goes through the share dialog's collection entry on another user's post. The
        // server then adds 2028 to 1001's collectedPosts, and 1001's own collections tab shows
        // that post's content at the end of its row.
        click(postRow(posts, "1003", "2028").findViewById(R.id.ll_share));
        click(dialogView().findViewById(R.id.rl_collection));
        AppDriver.waitUntil(() -> StandInServer.has(server.user("1001"), "collectedPosts", "2028"));

        PersonalCenterActivity own = open("1001");
        RecyclerView collected = list(tab(own, CollectionFragment.class));
        AppDriver.waitUntil(() -> collected.getAdapter().getItemCount() == 1);
        assertTrue(((TextView) row(collected, 0).findViewById(R.id.tv_content)).getText().toString()
                .endsWith(server.post("2028").get("content").getAsString()));
    }

    @Test
    public void ownCommentsAreLikedOpenedAndDeletedInTwoSteps() {
        AppDriver.login(server, "1001");
        PersonalCenterActivity other = open("1002");
        // On another user's comments tab the delete icon is GONE.
        RecyclerView othersComments = list(tab(other, CommentFragment.class));
        AppDriver.waitUntil(() -> othersComments.getAdapter().getItemCount() == newest("comments", "1002", "dt").size());
        assertEquals(View.GONE, row(othersComments, 0).findViewById(R.id.iv_delete_icon).getVisibility());

        PersonalCenterActivity activity = open("1001");
        RecyclerView comments = list(tab(activity, CommentFragment.class));
        // mine lists 1001's comments newest first by dt; the test expects the tab in this order,
        // so indexOf finds the row of comment 5008.
        List<String> mine = newest("comments", "1001", "dt");
        AppDriver.waitUntil(() -> comments.getAdapter().getItemCount() == mine.size());
        View comment = row(comments, mine.indexOf("5008"));
        assertEquals("哈哈哈哈笑死我了", ((TextView) comment.findViewById(R.id.tv_comment_content)).getText().toString());
        assertTrue(((TextView) comment.findViewById(R.id.tv_comment_time)).getText().toString().endsWith("评论"));
        assertEquals(View.VISIBLE, comment.findViewById(R.id.iv_god_icon).getVisibility());

        JsonObject row = server.comment("5008");
        // The first tap shows 19 likes once the server records the like; the second tap takes it
        // back.
        click(comment.findViewById(R.id.ll_praise));
        AppDriver.waitUntil(() -> StandInServer.has(row, "likedBy", "1001"));
        assertEquals("19", ((TextView) comment.findViewById(R.id.tv_praise_count)).getText().toString());
        click(comment.findViewById(R.id.ll_praise));
        AppDriver.waitUntil(() -> !StandInServer.has(row, "likedBy", "1001"));

        // ll_comment opens the comment thread with both the post id and the comment id, while a
        // tap on the row itself passes post id 2020.
        click(comment.findViewById(R.id.ll_comment));
        Intent thread = next(activity);
        assertEquals(CommentDetailActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("2020", thread.getStringExtra("FEED_ID"));
        assertEquals("5008", thread.getStringExtra("FEED_COMMENT_ID"));
        click(comment);
        assertEquals("2020", next(activity).getStringExtra("FEED_ID"));

        // Deleting the comment lowers post 2020's commentcount by one on the server and removes
        // one row; the asserts run only after the comment is gone from the server.
        int count = server.post("2020").get("commentcount").getAsInt();
        click(comment.findViewById(R.id.iv_delete_icon));
        assertEquals(View.VISIBLE, comment.findViewById(R.id.ll_delete).getVisibility());
        click(comment.findViewById(R.id.iv_confirm_delete));
        AppDriver.waitUntil(() -> server.comment("5008") == null);
        assertEquals(count - 1, server.post("2020").get("commentcount").getAsInt());
        assertEquals(mine.size() - 1, comments.getAdapter().getItemCount());
    }

    @Test
    public void aVideoPlaysInItsRowAndCountsThePlay() {
        // Robolectric's media player is told that the video URL lasts 3000 ms and takes 10 ms to
        // prepare, so playback can start under the test clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base + "media/video1.mp4"),
                new ShadowMediaPlayer.MediaInfo(3000, 10));
        Media.wifi();
        PersonalCenterActivity activity = open("1003");
        RecyclerView posts = list(tab(activity, PublishFragment.class));
        View video = postRow(posts, "1003", "2023");
        JsonObject played = server.post("2023").getAsJsonArray("videos").get(0).getAsJsonObject();
        int plays = played.get("playtimes").getAsInt();
        // Tapping the album area starts play inside the row: once the player's state reaches 3,
        // the row's container holds one child view and the play counter is hidden.
        click(video.findViewById(R.id.album_layout));
        FrameLayout container = video.findViewById(R.id.layoutContainer);
        AppDriver.waitUntil(() -> AssistPlayer.getInstance().getState() == 3);
        assertEquals(1, container.getChildCount());
        assertEquals(View.GONE, video.findViewById(R.id.rl_play_counter).getVisibility());
        // The play is counted on the server in the first video's playtimes.
        AppDriver.waitUntil(() -> played.get("playtimes").getAsInt() == plays + 1);
    }

    @Test
    public void aChainIsUnlikedWithChainsLikeCancelAndOpensItsSource() {
        AppDriver.login(server, "1001");
        // Post 12101 is a copy of 2001 with category 4, a title and sourcefeedid 12100, liked by
        // 1001 and in 1001's collections.
        JsonObject chain = server.post("2001").deepCopy();
        chain.addProperty("id", "12101");
        chain.addProperty("category", 4);
        chain.addProperty("title", "接龙：一句话的恐怖故事");
        chain.addProperty("sourcefeedid", "12100");
        chain.addProperty("likecount", 1);
        server.table("posts").add(chain);
        StandInServer.set(chain, "likedBy", "1001", true);
        StandInServer.set(server.user("1001"), "collectedPosts", "12101", true);
        List<String> calls = new ArrayList<>();
        // Both chain routes are replaced by handlers that record the call and answer ok, so the
        // test can check the exact sequence of like and cancel requests.
        server.route("chainsLike", r -> { calls.add("like " + r.param("id")); return StandInServer.ok(null); });
        server.route("chainsLikecancel", r -> { calls.add("cancel " + r.param("id")); return StandInServer.ok(null); });

        PersonalCenterActivity activity = open("1001");
        RecyclerView likes = list(tab(activity, PraiseFragment.class));
        AppDriver.waitUntil(() -> likes.getAdapter().getItemCount() == 1);
        // The chain row in the liked tab sends one cancel for 12101.
        click(row(likes, 0).findViewById(R.id.ll_chains_praise));
        AppDriver.waitUntil(() -> calls.equals(Arrays.asList("cancel 12101")));

        RecyclerView collected = list(tab(activity, CollectionFragment.class));
        AppDriver.waitUntil(() -> collected.getAdapter().getItemCount() == 1);
        View row = row(collected, 0);
        assertEquals("接龙：一句话的恐怖故事", ((TextView) row.findViewById(R.id.tv_chains_title)).getText().toString());
        // The collections row still sends a cancel on its first tap and a like on its second, as
        // the full call list shows.
        click(row.findViewById(R.id.ll_chains_praise));
        AppDriver.waitUntil(() -> calls.size() == 2);
        click(row.findViewById(R.id.ll_chains_praise));
        AppDriver.waitUntil(() -> calls.equals(Arrays.asList("cancel 12101", "cancel 12101", "like 12101")));
        // Tapping the chain row opens ChainsDetailActivity with a FeedListBean for the source post
        // 12100, not for the chain 12101 itself.
        click(row);
        Intent source = next(activity);
        assertEquals(ChainsDetailActivity.class.getName(), source.getComponent().getClassName());
        assertEquals("12100", ((FeedListBean) source.getSerializableExtra("FEED_BEAN")).getId());
    }
}
