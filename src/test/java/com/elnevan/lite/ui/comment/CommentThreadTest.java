/*
 * Robolectric tests that drive the app against a local server and check a comment thread in two
 * places: the bottom sheet opened from a comment row on post 2002, and the standalone screen
 * opened through the page-jump helper as from "my comments". Each test acts through views, such as
 * clicks, long presses and clicks on name spans, then waits until the UI or the server's JSON
 * tables reflect the change, and asserts on both. The private helpers find the sheet, its live
 * list data, a name's clickable span and the user id in the next started profile intent, so the
 * tests read as user actions.
 */
package com.elnevan.lite.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.CommentBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.detail.DetailDriver;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.detail.slide.fragment.DetailBaseFragment;
import com.elnevan.lite.ui.home.HomeNewActivity;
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

import java.util.List;

/** A comment thread: the bottom sheet from a comment and the screen from "my comments". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetailDriver.ParcelingContextImpl.class)
public class CommentThreadTest {
    /**
     * A fresh server per test, so likes, follows, reports and comments written by one test cannot
     * leak into the next.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // Login targets the server that was just started, so it must follow startServer; every
        // test acts as user 1001.
        AppDriver.login(server, "1001");
    }

    @After
    public void tearDown() {
        // Running in @After stops the server even when a test's assertion fails.
        AppDriver.stopServer(server);
    }

    /** The post 2002 page with the thread of comment 6001 opened from its row. */
    private CommentDetailFragment openSheet(DetailSlideActivity detail) {
        DetailBaseFragment page = DetailDriver.page(detail);
        // The post's comments load asynchronously, and row 3 is only valid once all three are in
        // the adapter.
        AppDriver.waitUntil(() -> page.commentAdapter.getData().size() == 3);
        DetailDriver.row(page.recyclerView, 3).findViewById(R.id.tv_content).performClick();
        // Lets 100 ms of clock pass after the click so the sheet fragment can be found by its tag.
        AppDriver.advance(100);
        CommentDetailFragment sheet = (CommentDetailFragment) page.getChildFragmentManager().findFragmentByTag("flag_comment_detail");
        assertNotNull(sheet);
        // The sheet loads its thread on its own; tests start from three items and wait for four
        // after a reply.
        AppDriver.waitUntil(() -> thread(sheet.getDialog()).size() == 3);
        return sheet;
    }

    @SuppressWarnings("unchecked")
    private static List<CommentBean> thread(Dialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // Returns the adapter's live data list, so a later read sees rows added or removed since.
        return ((BaseQuickAdapter<CommentBean, ?>) list.getAdapter()).getData();
    }

    private static void clickSpan(TextView view, String name) {
        // indexOf takes the first occurrence of the name, and the span covering that name's first
        // character is the one clicked.
        int start = view.getText().toString().indexOf(name);
        ((Spanned) view.getText()).getSpans(start, start + 1, ClickableSpan.class)[0].onClick(view);
    }

    private static String openedProfile(Activity from) {
        // Each call takes the next queued started activity, so consecutive calls check consecutive
        // profile opens in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return ((UserInfo) intent.getSerializableExtra("USER_INFO")).getId();
    }

    /** Replies to the thread's first comment from the composer, and runs the publish service. */
    private static void reply(View input, String text) {
        input.performClick();
        DetailDriver.send(text);
        // Publishing happens only when the driver runs the publish service, so the new reply
        // reaches the server and the list only after this call.
        DetailDriver.runPublishService();
    }

    @Test
    public void theSheetShowsTheThreadAndLikesFollowsAndReportsItsFirstComment() {
        DetailSlideActivity detail = DetailDriver.openFromHome(server, "2002", "1001");
        Dialog sheet = openSheet(detail).getDialog();
        // The first item in the thread is the root comment itself.
        assertEquals(6001L, thread(sheet).get(0).getId());
        TextView follow = sheet.findViewById(R.id.tvFollow);
        // User 1001 already follows the root comment's author at the start, so the next click
        // unfollows.
        assertEquals("已关注", follow.getText().toString());

        sheet.findViewById(R.id.rlPraise).performClick();
        // The praise count updates immediately after the click, before the server has recorded the
        // like.
        assertEquals("5", ((TextView) sheet.findViewById(R.id.tv_b_praise_count)).getText().toString());
        AppDriver.waitUntil(() -> StandInServer.has(server.comment("6001"), "likedBy", "1001"));

        follow.performClick();
        AppDriver.waitUntil(() -> "关注".equals(follow.getText().toString()));
        // This assertion shows that the root comment's author is user 1003.
        assertTrue(!StandInServer.has(server.user("1001"), "following", "1003"));

        sheet.findViewById(R.id.iv_report).performClick();
        AppDriver.waitUntil(() -> detail.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
        // The first row of the reports table carries the reported comment's id.
        assertEquals("6001", server.table("reports").get(0).getAsJsonObject().get("objId").getAsString());
    }

    @Test
    public void aReplyFromTheSheetJoinsTheThreadAndOnesOwnReplyCanBeDeleted() {
        DetailSlideActivity detail = DetailDriver.openFromHome(server, "2002", "1001");
        Dialog sheet = openSheet(detail).getDialog();
        reply(sheet.findViewById(R.id.ll_comment_input), "楼主说得对");
        AppDriver.waitUntil(() -> thread(sheet).size() == 4);
        // The newest row of the comments table is the reply just sent, since the thread grew by
        // one.
        JsonObject mine = server.table("comments").get(server.table("comments").size() - 1).getAsJsonObject();
        assertEquals("6001", mine.get("rootId").getAsString());
        // The new reply is appended after the existing three items, at index 3.
        assertEquals("楼主说得对", thread(sheet).get(3).getContent());

        RecyclerView list = sheet.findViewById(R.id.recyclerView);
        // A long press on one's own reply opens a popup menu, and deleting asks for confirmation
        // in a dialog.
        DetailDriver.row(list, 3).findViewById(R.id.tv_content).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        DetailDriver.text(menu.getContentView(), "删除").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // The row leaves the sheet's list right after confirmation, while the server deletion is
        // awaited separately.
        assertEquals(3, thread(sheet).size());
        AppDriver.waitUntil(() -> server.comment(mine.get("id").getAsString()) == null);
    }

    @Test
    public void aReplyToAReplyNamesBothAndEachNameOpensItsOwnProfile() {
        DetailSlideActivity detail = DetailDriver.openFromHome(server, "2002", "1001");
        // In the post's list: "阿布 回复 猫咪日记：谢谢大家捧场".
        RecyclerView replies = DetailDriver.row(DetailDriver.page(detail).recyclerView, 3).findViewById(R.id.rv_sub_comment);
        // Row 1 of the nested reply list is a reply to another reply, so both names appear in its
        // text.
        TextView line = DetailDriver.row(replies, 1).findViewById(R.id.tv_content);
        assertEquals("阿布 回复 猫咪日记：谢谢大家捧场", line.getText().toString());
        clickSpan(line, "猫咪日记");
        // Clicking the target's name opens user 1004's profile, and clicking the replier's name
        // opens user 1002's, so each name carries its own span.
        assertEquals("1004", openedProfile(detail));
        clickSpan(line, "阿布");
        assertEquals("1002", openedProfile(detail));

        // In the thread: "回复 猫咪日记：谢谢大家捧场".
        Dialog sheet = openSheet(detail).getDialog();
        TextView row = DetailDriver.row((RecyclerView) sheet.findViewById(R.id.recyclerView), 2).findViewById(R.id.tv_content);
        // Inside the thread the replier's name is left out, so only the target's name is clickable
        // there.
        assertEquals("回复 猫咪日记：谢谢大家捧场", row.getText().toString());
        clickSpan(row, "猫咪日记");
        assertEquals("1004", openedProfile(detail));
    }

    @Test
    public void fromMyCommentsTheScreenShowsTheThreadLikesRepliesAndOpensThePost() {
        HomeNewActivity home = AppDriver.launchHome();
        PageJumpIn.jumpToCommentDetail(home, "2002", "6001");
        // The page-jump call starts the screen from home, and follow hands back that started
        // activity.
        CommentDetailActivity screen = AppDriver.follow(home);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 3);

        screen.findViewById(R.id.rlPraise).performClick();
        AppDriver.waitUntil(() -> StandInServer.has(server.comment("6001"), "likedBy", "1001"));
        // After the like, the server's count for comment 6001 is 5, the same value the sheet test
        // sees.
        assertEquals(5, server.comment("6001").get("likecount").getAsInt());

        reply(screen.findViewById(R.id.ll_comment_input), "我也来一句");
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 4);
        // Replies sent from the screen are linked to comment 6001 through replyToId.
        assertEquals("6001", server.table("comments").get(server.table("comments").size() - 1)
                .getAsJsonObject().get("replyToId").getAsString());

        screen.findViewById(R.id.tv_feed).performClick();
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailSlideActivity.class.getName(), post.getComponent().getClassName());
        // The post link opens the slide detail with the post id in FEED_ID.
        assertEquals("2002", post.getStringExtra("FEED_ID"));

        // Comment 6999 is not on the server.
        PageJumpIn.jumpToCommentDetail(home, "2002", "6999");
        CommentDetailActivity gone = AppDriver.follow(home);
        AppDriver.waitUntil(gone::isFinishing);
        // The screen closes itself and shows the feed_delete toast.
        assertEquals(home.getString(R.string.feed_delete), ShadowToast.getTextOfLatestToast());
    }
}
