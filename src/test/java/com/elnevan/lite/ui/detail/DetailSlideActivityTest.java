/*
 * Tests the post detail screen through DetailDriver and AppDriver against the StandInServer that
 * each test starts fresh: they open a post from a feed row or by id, tap the screen's views, and
 * then check both what the screen shows and what the server's JSON now holds. UI changes are
 * asserted straight after a tap, while server effects are polled with AppDriver.waitUntil, because
 * requests finish asynchronously. Several tests edit the server's posts before opening a screen,
 * so the data the screen receives depends on that order. They cover picture versus video pages,
 * comment paging, likes, collections, shares, reports, following, and where back leads.
 */
package com.elnevan.lite.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.CommentBean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.detail.slide.fragment.DetailBaseFragment;
import com.elnevan.lite.ui.detail.slide.fragment.DetailImgFragment;
import com.elnevan.lite.ui.detail.slide.fragment.DetailVideoFragment;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.personal.center.PersonalCenterActivity;
import com.elnevan.lite.ui.topicdetail.TopicDetailActivity;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Opening a post: its page, its comment pages, and the post's actions. */
@RunWith(RobolectricTestRunner.class)
public class DetailSlideActivityTest {
    /**
     * Created in setUp and stopped in tearDown, so no test sees another's edits to posts, users,
     * comments or reports.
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
     * Keeps the adapter's order, so an assertEquals on the result checks ordering as well as
     * membership.
     */
    private static List<Long> ids(List<CommentBean> comments) {
        List<Long> ids = new ArrayList<>();
        for (CommentBean comment : comments) {
            ids.add(comment.getId());
        }
        return ids;
    }

    /**
     * Searches the whole window through DetailDriver.text, which matches only shown views, and
     * fails with the prefix as the message when nothing matches.
     */
    private static TextView textStartingWith(DetailSlideActivity detail, String start) {
        TextView view = DetailDriver.text(detail.getWindow().getDecorView(), start);
        assertNotNull(start, view);
        return view;
    }

    @Test
    public void picturePostFromARowShowsItsHeaderImagesTopicLinkAndComments() {
        // Logging in first makes the feed row carry viewer 1001's relation to the author, which
        // the header text checks.
        AppDriver.login(server, "1001");
        DetailSlideActivity detail = DetailDriver.openFromHome(server, "2002", "1001");
        DetailBaseFragment page = DetailDriver.page(detail);
        // Comments arrive after the page is attached, so the test waits for the adapter to fill
        // before reading it.
        AppDriver.waitUntil(() -> !page.commentAdapter.getData().isEmpty());

        assertTrue(page instanceof DetailImgFragment);
        assertTrue(AppDriver.texts(detail).containsAll(Arrays.asList("阿布", "相互关注")));
        // The image grid's adapter count is the number of pictures the post has, two here.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.gv_image)).getAdapter().getItemCount());
        // Newest first; a thread comes with its first replies.
        assertEquals(Arrays.asList(6005L, 6004L, 6001L), ids(page.commentAdapter.getData()));
        // The thread at index 2 is comment 6001; its first replies come nested in getReplys rather
        // than as rows of their own.
        assertEquals(Arrays.asList(6002L, 6003L), ids(page.commentAdapter.getData().get(2).getReplys()));

        TextView content = textStartingWith(detail, "#萌宠日常#刚才电梯里");
        ((Spanned) content.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(content);
        // Clicking the span at offset 0 of the content, which is the topic tag, must start
        // TopicDetailActivity.
        Intent topic = shadowOf(detail).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
    }

    @Test
    public void videoPostOpensTheVideoPage() {
        AppDriver.login(server, "1001");
        DetailSlideActivity detail = DetailDriver.openFromHome(server, "2003", "1001");
        DetailBaseFragment page = DetailDriver.page(detail);
        AppDriver.waitUntil(() -> !page.commentAdapter.getData().isEmpty());

        assertTrue(page instanceof DetailVideoFragment);
        assertTrue(AppDriver.texts(detail).containsAll(Arrays.asList("段子手老王", "我妈问我为什么不找对象，我说在等外卖。",
                "等外卖的人路过")));

        // A video post that comes without its video list opens the picture page.
        synchronized (server.db) {
            // The edit is made while holding server.db's monitor; the next open builds its feed
            // row from the post as edited.
            server.post("2003").remove("videos");
        }
        // openFromHome runs feedView again, so this row has no videos and the screen chooses
        // DetailImgFragment.
        assertTrue(DetailDriver.page(DetailDriver.openFromHome(server, "2003", "1001")) instanceof DetailImgFragment);
    }

    @Test
    public void byIdItLoadsThePostAndADeletedOrUnknownPostSaysSoAndCloses() {
        HomeNewActivity home = AppDriver.launchHome();
        // The id-only jump sends no feed bean, so the page's feedBean id shows that the post was
        // loaded by id.
        PageJumpIn.jumpToFeedDetail(home, "2004");
        DetailSlideActivity detail = AppDriver.follow(home);
        AppDriver.waitUntil(() -> DetailDriver.page(detail) != null);
        assertEquals("2004", DetailDriver.page(detail).feedBean.getId());
        textStartingWith(detail, "#旅行见闻#朋友问我减肥成功没有");

        // Flags the post as deleted on the server; the screen must then toast and finish without
        // attaching a page.
        server.post("2005").addProperty("deleted", true);
        PageJumpIn.jumpToFeedDetail(home, "2005");
        DetailSlideActivity deleted = AppDriver.follow(home);
        AppDriver.waitUntil(deleted::isFinishing);
        assertEquals("该内容已被删除", ShadowToast.getTextOfLatestToast());
        assertNull(DetailDriver.page(deleted));

        // An id the server doesn't know ends with the app's network_error text rather than the
        // deleted message.
        PageJumpIn.jumpToFeedDetail(home, "9999");
        DetailSlideActivity unknown = AppDriver.follow(home);
        AppDriver.waitUntil(unknown::isFinishing);
        assertEquals(home.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsComeTwentyAPageWithLoadMoreAndAPostWithoutShowsTheEmptyView() {
        // Adds 25 comments to post 2001 with ids 6101 to 6125; dt rises with i, so i = 25 is the
        // newest.
        for (int i = 1; i <= 25; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", String.valueOf(6100 + i));
            comment.addProperty("feedId", "2001");
            comment.addProperty("userId", "1003");
            comment.addProperty("content", "第" + i + "条");
            comment.addProperty("dt", 1765960000000L + i);
            server.table("comments").add(comment);
        }
        HomeNewActivity home = AppDriver.launchHome();
        DetailSlideActivity detail = DetailDriver.open(home, server, "2001", null);
        DetailBaseFragment page = DetailDriver.page(detail);
        // The first request returns 20 comments, and the newest (i = 25) is row 0.
        AppDriver.waitUntil(() -> page.commentAdapter.getData().size() == 20);
        assertEquals("第25条", page.commentAdapter.getData().get(0).getContent());

        // The load-more row coming into view asks for page 1, then for page 2, which is empty and
        // ends paging: the header and 25 rows are left.
        AppDriver.waitUntil(() -> {
            // Scrolling again on every poll brings the load-more row back into view after each
            // page lands.
            page.recyclerView.scrollToPosition(page.commentAdapter.getItemCount() - 1);
            // A count of 26 is one header item plus 25 comment rows: 20 from the first page and 5
            // from the second.
            return page.commentAdapter.getItemCount() == 1 + 25;
        });
        // Index 24 holds the oldest comment, i = 1, so the second page was appended after the
        // first.
        assertEquals("第1条", page.commentAdapter.getData().get(24).getContent());

        // Post 2011 is expected to have no comments in the server's data, which brings up the
        // no_comment view.
        DetailSlideActivity empty = DetailDriver.open(home, server, "2011", null);
        AppDriver.waitUntil(() -> AppDriver.texts(empty).contains(home.getString(R.string.no_comment)));
        assertTrue(DetailDriver.page(empty).commentAdapter.getData().isEmpty());
    }

    @Test
    public void likeAndUnlikeCollectAndUncollectThePost() {
        AppDriver.login(server, "1001");
        DetailSlideActivity detail = DetailDriver.openFromHome(server, "2002", "1001");
        JsonObject post = server.post("2002");
        TextView likes = detail.findViewById(R.id.tv_b_praise_count);

        detail.findViewById(R.id.rlPraise).performClick();
        // The count rises from 7 to 8 on the tap itself, before the server replies.
        assertEquals("8", likes.getText().toString());
        // Only the server's likecount and likedBy confirm that the like request reached it.
        AppDriver.waitUntil(() -> post.get("likecount").getAsInt() == 8);
        assertTrue(StandInServer.has(post, "likedBy", "1001"));
        detail.findViewById(R.id.rlPraise).performClick();
        assertEquals("7", likes.getText().toString());
        AppDriver.waitUntil(() -> post.get("likecount").getAsInt() == 7);

        detail.findViewById(R.id.iv_collection).performClick();
        AppDriver.waitUntil(() -> StandInServer.has(server.user("1001"), "collectedPosts", "2002"));
        // Uncollecting asks first; its left button confirms.
        detail.findViewById(R.id.iv_collection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        AppDriver.waitUntil(() -> !StandInServer.has(server.user("1001"), "collectedPosts", "2002"));
        // After the uncollect is confirmed, the page's own bean must read not collected (0) as
        // well.
        assertEquals(0, DetailDriver.page(detail).feedBean.isCollected());

        // Another post collected from a share sheet leaves this post uncollected.
        FeedListBean other = new FeedListBean();
        // An event for a different post (2004) marked collected; the screen must not copy it onto
        // post 2002.
        other.setId("2004");
        other.setCollected(1);
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_DIALOG_COLLECTION";
        event.data = other;
        EventBusUtils.post(event);
        // Advancing 100 ms lets the posted event be delivered before the bean is checked.
        AppDriver.advance(100);
        assertEquals(0, DetailDriver.page(detail).feedBean.isCollected());

        // A post that comes without a like count can still be liked.
        JsonObject noCount = server.feedView(server.post("2004"), server.user("1001"));
        // With likecount missing, the bean has no count to increase; the like must still reach the
        // server.
        noCount.remove("likecount");
        // The screen is opened from the current detail screen, with the edited feed row as its
        // bean.
        PageJumpIn.jumpToFeedDetail(detail, new Gson().fromJson(noCount, FeedListBean.class), "TYPE_FEED_ITEM");
        DetailSlideActivity uncounted = AppDriver.follow(detail);
        AppDriver.waitUntil(() -> DetailDriver.page(uncounted) != null);
        uncounted.findViewById(R.id.rlPraise).performClick();
        AppDriver.waitUntil(() -> StandInServer.has(server.post("2004"), "likedBy", "1001"));
    }

    @Test
    public void shareCountsAndReportReachesTheServerButNotForOnesOwnPost() {
        AppDriver.login(server, "1001");
        HomeNewActivity home = AppDriver.launchHome();
        DetailSlideActivity detail = DetailDriver.open(home, server, "2002", "1001");

        detail.findViewById(R.id.iv_share_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_wechat).performClick();
        // The WeChat channel raises the shown share count from 1 to 2 at once; the server's
        // sharecount follows.
        assertEquals("2", ((TextView) detail.findViewById(R.id.tv_share_count)).getText().toString());
        AppDriver.waitUntil(() -> server.post("2002").get("sharecount").getAsInt() == 2);

        detail.findViewById(R.id.ll_report).performClick();
        // The second reason of the report dialog; its label is what the server must store as the
        // reason.
        TextView reason = ShadowDialog.getLatestDialog().findViewById(R.id.tv2);
        reason.performClick();
        AppDriver.waitUntil(() -> server.table("reports").size() == 1);
        JsonObject report = server.table("reports").get(0).getAsJsonObject();
        assertEquals("2002", report.get("objId").getAsString());
        assertEquals(reason.getText().toString(), report.get("reason").getAsString());
        AppDriver.waitUntil(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));

        // Post 2001 belongs to user 1001, so reporting it only shows a toast and the reports table
        // stays at one entry.
        DetailSlideActivity own = DetailDriver.open(home, server, "2001", "1001");
        own.findViewById(R.id.ll_report).performClick();
        assertEquals("不可举报自己的发帖", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.table("reports").size());
    }

    @Test
    public void followAndUnfollowTheAuthorAndOpenTheirPage() {
        AppDriver.login(server, "1001");
        DetailSlideActivity detail = DetailDriver.openFromHome(server, "2004", "1001");
        // Post 2004's author is user 1004, whom 1001 doesn't follow yet, so the button shows the
        // follow label.
        TextView follow = detail.findViewById(R.id.tvFollow);
        assertEquals("+ 关注", follow.getText().toString());

        // The label switches at once on the tap, and the server's following list of 1001 changes
        // afterwards.
        follow.performClick();
        assertEquals("已关注", follow.getText().toString());
        AppDriver.waitUntil(() -> StandInServer.has(server.user("1001"), "following", "1004"));
        follow.performClick();
        assertEquals("+ 关注", follow.getText().toString());
        AppDriver.waitUntil(() -> !StandInServer.has(server.user("1001"), "following", "1004"));

        // Tapping the nickname starts PersonalCenterActivity, passing the author as the serialized
        // USER_INFO extra.
        detail.findViewById(R.id.tv_user_nickname).performClick();
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1004", ((UserInfo) profile.getSerializableExtra("USER_INFO")).getId());
    }

    @Test
    public void backOpensHomeOnlyWhenHomeIsNotRunning() {
        // Opened by id from outside the app's screens (as jumpToFeedDetail(context, id) sets it).
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), DetailSlideActivity.class).putExtra("FEED_ID", "2004");
        // Built directly, with no home screen in the task; back must finish it and start
        // HomeNewActivity.
        DetailSlideActivity alone = Robolectric.buildActivity(DetailSlideActivity.class, byId).setup().get();
        alone.onBackPressed();
        assertTrue(alone.isFinishing());
        assertEquals(HomeNewActivity.class.getName(), shadowOf(alone).getNextStartedActivity().getComponent().getClassName());

        // Opened on top of a live home, back only finishes the detail screen, starts nothing, and
        // leaves home running.
        HomeNewActivity home = AppDriver.launchHome();
        PageJumpIn.jumpToFeedDetail(home, "2004");
        DetailSlideActivity fromHome = AppDriver.follow(home);
        fromHome.onBackPressed();
        assertTrue(fromHome.isFinishing());
        assertNull(shadowOf(fromHome).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
