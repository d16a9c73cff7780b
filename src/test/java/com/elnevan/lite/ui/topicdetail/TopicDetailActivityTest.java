/*
 * Exercises the topic page against the StandInServer: its header and active users, posts newest
 * first, follow and unfollow, publishing, paging and refresh, and the like, step, comment,
 * not-interested, share and save actions on each post. Both open and a tap on a post's #topic#
 * link end in loaded, which stores the page, its feed list and its adapter in fields that ids,
 * text and TopicTab.row then read. count reads a post's counter from the server, so tests wait for
 * the server side of each action as well as the screen. tearDown resets the static
 * PublishService.publishing flag, which one test sets, before stopping the server.
 */
package com.elnevan.lite.ui.topicdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.service.PublishService;
import com.elnevan.lite.ui.base.CommonWebviewActivity;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.chains.publish.PublishChainsActivity;
import com.elnevan.lite.ui.detail.DetailDriver;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.home.fragment.topic.TopicTab;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.elnevan.lite.ui.publish.PublishActivity;
import com.elnevan.lite.utils.PlayVideoHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {
    private StandInServer server;
    /**
     * Replaced by loaded on every open, together with list and adapter, so a second open in a test
     * points all helpers at the new page.
     */
    private TopicDetailActivity detail;
    private RecyclerView list;
    private BaseQuickAdapter<?, ?> adapter;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        // The flag is static and outlives the test; left true, it would make later tests' publish
        // taps be refused.
        PublishService.publishing = false;
        AppDriver.stopServer(server);
    }

    /** Opens a topic's page as a topic row or #topic# link does: with the topic as the server gave it. */
    private void open(String topicId) {
        TopicBean.TopicInfo topic = new Gson().fromJson(server.topicView(server.topic(topicId), null), TopicBean.TopicInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("TOPIC_INFO", topic);
        // setup runs the page through to visible, and loaded then waits for its first answer.
        loaded(Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get());
    }

    private void loaded(TopicDetailActivity page) {
        detail = page;
        list = detail.findViewById(R.id.topic_feed_recycler);
        adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Loaded: the header and the posts, or the header and the empty view.
        AppDriver.waitUntil(() -> adapter.getItemCount() > 1);
        // The extra 100 lets the rows that just arrived be laid out before tests look at them.
        AppDriver.advance(100);
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        // Only the data list is read, so the header is not among the ids.
        for (Object feed : adapter.getData()) {
            ids.add(((FeedListBean) feed).getId());
        }
        return ids;
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private int count(String postId, String field) {
        // Counters come from the server's post object, not the screen, so they show what the app
        // actually sent.
        return server.post(postId).get(field).getAsInt();
    }

    /** Adds a text post of the topic to the server, created at this time. */
    private void addPost(String id, String topicId, long createTime) {
        // Copies post 2001 so that every field not set here keeps post 2001's value.
        JsonObject post = server.post("2001").deepCopy();
        post.addProperty("id", id);
        post.addProperty("topicId", topicId);
        post.addProperty("createtimestamp", createTime);
        post.addProperty("content", "帖子 " + id);
        server.table("posts").add(post);
    }

    @Test
    public void fromAPostsTopicLinkHeaderActiveUsersAndPostsNewestFirstAndFollowNeedsLogin() {
        // Opens post 2028 the way home does, then waits for its #topic# link text to appear.
        DetailSlideActivity post = DetailDriver.openFromHome(server, "2028", null);
        View root = post.getWindow().getDecorView();
        AppDriver.waitUntil(() -> DetailDriver.text(root, "#搞笑视频#") != null);
        TextView link = DetailDriver.text(root, "#搞笑视频#");
        ((Spanned) link.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(link);
        loaded(AppDriver.follow(post));
        assertEquals("搞笑视频", text(R.id.tv_topic_content));
        // Header values of topic 303: 200 followers, one active user, and not followed, since no
        // one is logged in.
        assertEquals("200人关注", text(R.id.tv_people_number));
        assertEquals("关注", text(R.id.tv_topic_follow_button));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_active_users).getVisibility());
        assertEquals("1位活跃用户", text(R.id.tv_active_title));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.active_users_recyclerView)).getAdapter().getItemCount());
        // Posts of topic 303, newest first; the ids step down by five.
        assertEquals("[2028, 2023, 2018, 2013, 2008, 2003]", ids().toString());
        detail.findViewById(R.id.rl_active_users).performClick();
        Intent ranking = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommonWebviewActivity.class.getName(), ranking.getComponent().getClassName());
        // The ranking page gets a relative URL carrying the topic id and userid 0, the id used
        // when no user is logged in.
        assertEquals("h5/active_ranking.html?topicid=303&userid=0", ranking.getStringExtra("WEB_URL"));

        detail.findViewById(R.id.tv_topic_follow_button).performClick();
        // A follow tap with no login opens the login screen and leaves the count at 200.
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("200人关注", text(R.id.tv_people_number));
    }

    @Test
    public void followAndUnfollowChangeTheCountOnTheServer() {
        // Logged in as 1002 so that follow reaches the server.
        AppDriver.login(server, "1002");
        open("302");
        detail.findViewById(R.id.tv_topic_follow_button).performClick();
        assertEquals("已关注", text(R.id.tv_topic_follow_button));
        assertEquals("已关注", text(R.id.tv_title_topic_follow_button));
        // 80 followers before and 81 after: the screen changes at once, while the server count has
        // to be waited for.
        assertEquals("81人关注", text(R.id.tv_people_number));
        AppDriver.waitUntil(() -> server.topic("302").get("focusCount").getAsInt() == 81);
        assertTrue(StandInServer.has(server.user("1002"), "followedTopics", "302"));

        // The title bar's button toggles the same follow state, so tapping it unfollows.
        detail.findViewById(R.id.tv_title_topic_follow_button).performClick();
        assertEquals("关注", text(R.id.tv_topic_follow_button));
        assertEquals("80人关注", text(R.id.tv_people_number));
        AppDriver.waitUntil(() -> server.topic("302").get("focusCount").getAsInt() == 80);
        assertFalse(StandInServer.has(server.user("1002"), "followedTopics", "302"));
    }

    @Test
    public void publishOpensThePublisherWithTheTopicOrTheChainPublisher() {
        open("301");
        detail.findViewById(R.id.rll_publish).performClick();
        PublishActivity publish = AppDriver.follow(detail);
        // The publisher receives the topic as TOPIC_INFO and shows it between # marks.
        assertEquals("301", ((TopicBean.TopicInfo) publish.getIntent().getSerializableExtra("TOPIC_INFO")).getId());
        assertTrue(AppDriver.texts(publish).contains("#今日段子#"));

        // While a post is being published, a new one is refused.
        PublishService.publishing = true;
        detail.findViewById(R.id.rll_publish).performClick();
        assertEquals("帖子正在发布中，稍后重试", ShadowToast.getTextOfLatestToast());
        // No activity is started while the flag is set.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        // Every post of topic 306 has category 4, and its publish button opens the chain
        // publisher.
        open("306");
        for (Object feed : adapter.getData()) {
            assertEquals(4, ((FeedListBean) feed).getCategory());
        }
        detail.findViewById(R.id.rll_publish).performClick();
        assertEquals(PublishChainsActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadMoreAsksTheServerForTheNextPageAndRefreshAddsNewerPosts() {
        // Topic 304 gets 16 older posts: 22 in all, 20 on the first page.
        for (int i = 0; i < 16; i++) {
            // Ids 8201 to 8216, each one second older than the one before (1765000000000 minus 0
            // to 15000 ms), so 8216 is the oldest and ends the list.
            addPost(String.valueOf(8201 + i), "304", 1765000000000L - i * 1000);
        }
        open("304");
        assertEquals(20, adapter.getData().size());

        // Scrolling to the last item triggers load more for page two.
        list.scrollToPosition(adapter.getItemCount() - 1);
        AppDriver.waitUntil(() -> adapter.getData().size() > 20);
        assertEquals(22, adapter.getData().size());
        assertEquals("8216", ids().get(21));
        // The set of ids has 22 members, so page two repeats nothing from page one.
        assertEquals(22, new HashSet<>(ids()).size());

        // A post stamped with the current time is newer than every other, so refresh must put it
        // first and grow the list to 23.
        addPost("8299", "304", System.currentTimeMillis());
        ((SmartRefreshLayout) detail.findViewById(R.id.refreshLayout)).autoRefresh();
        AppDriver.waitUntil(() -> adapter.getData().size() == 23);
        assertEquals("8299", ids().get(0));
    }

    @Test
    public void likeDislikeAndCommentOnItsPosts() {
        AppDriver.login(server, "1002");
        open("303");
        View row = TopicTab.row(list, 0);
        row.findViewById(R.id.ll_praise).performClick();
        // The like count goes from 39 to 40 on screen at once.
        assertEquals("40", ((TextView) row.findViewById(R.id.tv_b_praise_count)).getText().toString());
        AppDriver.waitUntil(() -> count("2028", "likecount") == 40);
        assertTrue(StandInServer.has(server.post("2028"), "likedBy", "1002"));
        // A second tap takes the like back.
        row.findViewById(R.id.ll_praise).performClick();
        AppDriver.waitUntil(() -> count("2028", "likecount") == 39);

        // Stepping on a liked post takes the like back on the server and counts the step.
        FeedListBean post = (FeedListBean) adapter.getData().get(0);
        // The bean keeps the step count as a string, so it is parsed here for comparison after the
        // step.
        int steps = Integer.parseInt(post.getUnlikecount());
        // Liked again so the step can be seen taking the like back.
        row.findViewById(R.id.ll_praise).performClick();
        AppDriver.waitUntil(() -> count("2028", "likecount") == 40);
        row.findViewById(R.id.ll_step).performClick();
        AppDriver.waitUntil(() -> count("2028", "likecount") == 39);
        assertFalse(StandInServer.has(server.post("2028"), "likedBy", "1002"));
        // The same bean object in the adapter shows the added step.
        assertEquals(String.valueOf(steps + 1), post.getUnlikecount());

        row.findViewById(R.id.ll_comment).performClick();
        // The comment tap opens the post page at its comments, carrying the post id.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailSlideActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("TYPE_FEED_COMMENT", intent.getStringExtra("FORM_ID"));
        assertEquals("2028", intent.getStringExtra("FEED_ID"));

        // Not interested: the row goes, and the server leaves it out of the topic from then on.
        row.findViewById(R.id.tv_uninterested).performClick();
        row.findViewById(R.id.iv_dislike).performClick();
        assertEquals("[2023, 2018, 2013, 2008, 2003]", ids().toString());
        AppDriver.waitUntil(() -> StandInServer.has(server.post("2028"), "dislikedBy", "1002"));
        // Reopening fetches the topic again, and 2028 is missing from the server's answer.
        open("303");
        assertFalse(ids().contains("2028"));
    }

    @Test
    public void autoPlayShareAndSaveTheVideoOfAPost() {
        // Auto play is set on the shared helper, so the first video starts without a tap.
        PlayVideoHelper.getInstance().setAutoPlay(true);
        open("302");
        // The first post (2027) is a video more than half on screen: it plays and the play counts.
        AppDriver.waitUntil(() -> server.post("2027").getAsJsonArray("videos").get(0).getAsJsonObject().get("playtimes").getAsInt() == 287);

        TopicTab.row(list, 0).findViewById(R.id.ll_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_wechat).performClick();
        // Sharing raises the server's share count to 3.
        AppDriver.waitUntil(() -> count("2027", "sharecount") == 3);

        // Save the video: with storage granted it downloads into the camera folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granted before the second share dialog, so the download can write to public storage.
        TopicTab.row(list, 0).findViewById(R.id.ll_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_download).performClick();
        // The expected file is Camera/v2027d.mp4 under DCIM, a name carrying the post id.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/v2027d.mp4");
        AppDriver.waitUntil(() -> "保存成功".equals(text(R.id.tv_download_tip)));
        // A length equal to the served file's means the whole file came down, and the media
        // scanner was given the saved path.
        assertEquals(new File("stubs/server/media/video1.mp4").length(), saved.length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }
}
