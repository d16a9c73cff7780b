/*
 * Robolectric tests that drive the search screen against a local server which AppDriver starts
 * before each test and stops after it. Every screen is built through start(), which keeps its
 * controller so tearDown can destroy it before the server stops. The helpers reach from the tab
 * row and the ViewPager's fragments down to each tab's RecyclerView and BaseQuickAdapter. rows()
 * polls until a tab shows an exact row count, and child() scrolls a row into view before reading
 * one of its views. A test edits the server's data first, then opens the screen, types a keyword
 * and reads the rows once the answer arrives.
 */
package com.elnevan.lite.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.ViewPagerFragmentAdapter;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.chains.detail.ChainsDetailActivity;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.elnevan.lite.ui.personal.center.PersonalCenterActivity;
import com.elnevan.lite.ui.personal.center.followfans.FollowFansActivity;
import com.elnevan.lite.ui.search.all.SearchAllActivity;
import com.elnevan.lite.ui.topicdetail.TopicDetailActivity;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.PlayVideoHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search all: posts, users and topics for a keyword, each tab from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchAllActivityTest {
    /**
     * Each value is both a child index in the tab row (tabView) and an item index in the pager
     * adapter (list), so the order must match the activity's tab order.
     */
    private static final int POSTS = 0, USERS = 1, TOPICS = 2;
    /**
     * Set in setUp and passed to stopServer in tearDown; tests change its db, tables and routes
     * directly.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before any test body runs, so each test can edit the server's data before a
        // screen asks for it.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        // Destroyed, the screens stop hearing the app's events (a later test's login, say).
        for (ActivityController<?> screen : screens) {
            // Covers every controller that start() built, including screens opened from search
            // such as FollowFansActivity and TopicDetailActivity.
            screen.destroy();
        }
        // Runs only after every screen is destroyed.
        AppDriver.stopServer(server);
    }

    /**
     * Filled by start(); JUnit builds a new test instance for each test, so each test begins with
     * an empty list.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Builds the activity from the intent, records the controller for tearDown, and runs setup()
     * so the activity has been created, started and resumed before the test touches its views.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    private SearchAllActivity open() {
        // A bare intent with no extras, as a fresh search screen gets it.
        return start(SearchAllActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchAllActivity.class));
    }

    /**
     * Only sets the text and presses no search action; the tests rely on this change alone to
     * start a search, as the first rows() call after each type() shows.
     */
    private static void type(SearchAllActivity search, String text) {
        ((EditText) search.findViewById(R.id.etSearch)).setText(text);
    }

    /** Taps the tab's title in the tab row, as a user does. */
    private static void showTab(SearchAllActivity search, int tab) {
        // Clicking the tab's own view, not calling setCurrentItem, also exercises the tab row's
        // click handling.
        tabView(search, tab).performClick();
        // The 100 ms lets the pager switch pages and the newly shown tab start its search.
        AppDriver.advance(100);
    }

    private static View tabView(SearchAllActivity search, int tab) {
        // The tab layout's first child is the strip that holds one view per tab, so the child at
        // index tab is that tab's title.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.tl_tab_layout)).getChildAt(0);
        return tabs.getChildAt(tab);
    }

    private static RecyclerView list(SearchAllActivity search, int tab) {
        ViewPager pager = search.findViewById(R.id.id_vp);
        // getItem(tab) gives the tab's fragment; its view, and so its RecyclerView, exists only
        // once the pager has created that page.
        return ((ViewPagerFragmentAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerView);
    }

    private static BaseQuickAdapter<?, ?> adapter(SearchAllActivity search, int tab) {
        // Looked up again on every call rather than cached, so polling always sees the adapter the
        // list currently holds.
        return (BaseQuickAdapter<?, ?>) list(search, tab).getAdapter();
    }

    /** The rows of the tab once the server's answer is shown. */
    private static List<?> rows(SearchAllActivity search, int tab, int count) {
        // Waits for an exact size, not a minimum: eachTabLoadsMorePages waits for 20 and then 25,
        // and a larger count would never match.
        AppDriver.waitUntil(() -> adapter(search, tab).getData().size() == count);
        // Reads the adapter again after the wait so the returned list is the one the wait
        // approved.
        return adapter(search, tab).getData();
    }

    private static View child(SearchAllActivity search, int tab, int position, int id) {
        RecyclerView recycler = list(search, tab);
        // A RecyclerView binds holders only for laid-out positions, so the row is scrolled to
        // first.
        recycler.scrollToPosition(position);
        // The 10 ms lets the scroll and layout run; without it, findViewHolderForAdapterPosition
        // can return null for an unbound position.
        AppDriver.advance(10);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static List<String> postIds(List<?> rows) {
        List<String> ids = new ArrayList<>();
        for (Object row : rows) {
            // Each row is cast to FeedListBean, so only the POSTS tab's rows can be passed here.
            ids.add(((FeedListBean) row).getId());
        }
        return ids;
    }

    @Test
    public void followListSearchButtonOpensSearchAndAKeywordFillsTheThreeTabs() {
        // Logged in as 1001 so the follow list opened next belongs to that user.
        AppDriver.login(server, "1001");
        FollowFansActivity follows = start(FollowFansActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FollowFansActivity.class)
                        .putExtra("USER_ID", "1001").putExtra("FORM_ID", "TYPE_FOLLOW"));
        // The search icon only records an intent under Robolectric; it is read here and launched
        // by hand through start().
        follows.findViewById(R.id.img_search).performClick();
        Intent opened = shadowOf(follows).getNextStartedActivity();
        assertEquals(SearchAllActivity.class.getName(), opened.getComponent().getClassName());
        SearchAllActivity search = start(SearchAllActivity.class, opened);
        // texts() gives the screen's visible strings in order: the cancel label, then the three
        // tab titles.
        assertEquals(Arrays.asList("取消", "帖子", "用户", "话题"), AppDriver.texts(search));

        // "旅行" is in no post's text: the posts are those of the topic 旅行见闻, newest first.
        type(search, "旅行");
        // Six posts of that topic; the ids fall by 5 from 2029 down to 2004, newest first.
        assertEquals(Arrays.asList("2029", "2024", "2019", "2014", "2009", "2004"), postIds(rows(search, POSTS, 6)));
        // The posts tab draws its rows, not only their data, so a post's text is on screen.
        assertTrue(AppDriver.texts(search).contains("小区门口的狗狗每天都在等主人下班。 #28"));
        // The other tabs search when shown.
        assertEquals(0, adapter(search, USERS).getData().size());
        showTab(search, USERS);
        assertEquals("旅行的鱼", ((UserInfo) rows(search, USERS, 1).get(0)).getNickname());
        showTab(search, TOPICS);
        assertEquals("旅行见闻", ((TopicBean.TopicInfo) rows(search, TOPICS, 1).get(0)).getName());
        // The topic's follower count is shown as the number followed by 人关注, here 45.
        assertEquals("45人关注", ((TextView) child(search, TOPICS, 0, R.id.tv_people_number)).getText().toString());

        // A new keyword searches the shown tab at once and the others when shown; a post's text
        // matches too.
        type(search, "加班");
        // The topics tab is the one shown, so the new keyword searches it at once; its empty view
        // appears when the answer with no topics has been shown.
        AppDriver.waitUntil(() -> adapter(search, TOPICS).getEmptyView() != null);
        assertEquals(0, adapter(search, TOPICS).getData().size());
        showTab(search, POSTS);
        // Shown only now, the posts tab searches 加班 and finds three posts whose text holds the
        // word: 2021, 2011 and 2001.
        assertEquals(Arrays.asList("2021", "2011", "2001"), postIds(rows(search, POSTS, 3)));
    }

    @Test
    public void anEmptySearchActionSearchesTheHintFromTheInitConfig() {
        JsonArray hints = new JsonArray();
        hints.add("萌宠");
        // The key is written exactly as spelled here, so the app reads its hints from
        // serchDefaultText in the init object.
        server.db.getAsJsonObject("init").add("serchDefaultText", hints);
        // The home screen loads the init config, and the search box takes its hint from that
        // config.
        AppDriver.launchHome();
        SearchAllActivity search = open();
        EditText box = search.findViewById(R.id.etSearch);
        assertEquals("萌宠", box.getHint().toString());
        // With the box empty, the search action copies the hint into the box and searches it, as
        // the next two asserts show.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("萌宠", box.getText().toString());
        assertEquals(Arrays.asList("2027", "2022", "2017", "2012", "2007", "2002"), postIds(rows(search, POSTS, 6)));
    }

    @Test
    public void eachTabLoadsMorePages() {
        // Adds 25 posts, users and topics with ids 9001 to 9025, enough for a first page of 20 and
        // a second page of 5 in every tab.
        for (int i = 1; i <= 25; i++) {
            JsonObject post = server.post("2001").deepCopy();
            post.addProperty("id", String.valueOf(9000 + i));
            post.addProperty("content", "测试帖子" + i);
            // Each copy is one millisecond newer than the last, so newest first puts 9025 at index
            // 0 and 9001 at index 24.
            post.addProperty("createtimestamp", 1765900000000L + i);
            server.table("posts").add(post);
            JsonObject user = server.user("1003").deepCopy();
            user.addProperty("id", String.valueOf(9000 + i));
            user.addProperty("nickname", "测试用户" + i);
            server.table("users").add(user);
            JsonObject topic = server.topic("302").deepCopy();
            topic.addProperty("id", String.valueOf(9000 + i));
            topic.addProperty("name", "测试话题" + i);
            server.table("topics").add(topic);
        }
        SearchAllActivity search = open();
        type(search, "测试");
        for (int tab : new int[]{POSTS, USERS, TOPICS}) {
            showTab(search, tab);
            // The first page holds 20 rows.
            rows(search, tab, 20);
            // Scrolling to position 20, past the last loaded row, asks for the next page, which
            // brings the tab to 25.
            list(search, tab).scrollToPosition(20);
            rows(search, tab, 25);
        }
        // Posts are newest first, so the oldest copy, 9001, is last.
        assertEquals("9001", ((FeedListBean) adapter(search, POSTS).getData().get(24)).getId());
        // Users and topics keep the order they were added in, so copy 25 is last.
        assertEquals("测试用户25", ((UserInfo) adapter(search, USERS).getData().get(24)).getNickname());
        assertEquals("测试话题25", ((TopicBean.TopicInfo) adapter(search, TOPICS).getData().get(24)).getName());
    }

    @Test
    public void followAndUnfollowAUserAndATopic() {
        AppDriver.login(server, "1001");
        // A live object in the server's db, so the waits below see each follow and unfollow as the
        // server stores it.
        JsonObject me = server.user("1001");
        SearchAllActivity search = open();
        type(search, "旅行");
        showTab(search, USERS);
        rows(search, USERS, 1);
        TextView follow = (TextView) child(search, USERS, 0, R.id.tvFollow);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // The follow is sent in the background, so the test waits for the server's state rather
        // than asserting at once.
        AppDriver.waitUntil(() -> StandInServer.has(me, "following", "1005"));
        assertEquals("已关注", ((TextView) child(search, USERS, 0, R.id.tvFollow)).getText().toString());
        child(search, USERS, 0, R.id.tvFollow).performClick();
        AppDriver.waitUntil(() -> !StandInServer.has(me, "following", "1005"));
        assertEquals("关注", ((TextView) child(search, USERS, 0, R.id.tvFollow)).getText().toString());
        // A follow that the server refuses: the list loads again and shows the user unfollowed.
        server.route("attention", r -> StandInServer.fail("busy"));
        child(search, USERS, 0, R.id.tvFollow).performClick();
        // The refused follow makes the list load again from the server, which still has 1005
        // unfollowed, so the row's follow target stays 0.
        AppDriver.waitUntil(() -> ((UserInfo) adapter(search, USERS).getData().get(0)).getCurrentFollowTarget() == 0);
        assertEquals("关注", ((TextView) child(search, USERS, 0, R.id.tvFollow)).getText().toString());

        showTab(search, TOPICS);
        rows(search, TOPICS, 1);
        TextView followTopic = (TextView) child(search, TOPICS, 0, R.id.tv_topic_follow_button);
        assertEquals(View.VISIBLE, followTopic.getVisibility());
        assertEquals("关注", followTopic.getText().toString());
        followTopic.performClick();
        AppDriver.waitUntil(() -> StandInServer.has(me, "followedTopics", "304"));
        // A follow adds one to the topic's focusCount, 45 to 46, and the unfollow below takes it
        // back to 45.
        assertEquals(46, server.topic("304").get("focusCount").getAsInt());
        assertEquals("已关注", ((TextView) child(search, TOPICS, 0, R.id.tv_topic_follow_button)).getText().toString());
        child(search, TOPICS, 0, R.id.tv_topic_follow_button).performClick();
        AppDriver.waitUntil(() -> !StandInServer.has(me, "followedTopics", "304"));
        assertEquals(45, server.topic("304").get("focusCount").getAsInt());

        // A refused follow, and a refused unfollow, load the list again with the server's state.
        server.route("collectTopic", r -> StandInServer.fail("busy"));
        child(search, TOPICS, 0, R.id.tv_topic_follow_button).performClick();
        // Waits for one row that is not collected, which is the reloaded list after the refused
        // follow.
        AppDriver.waitUntil(() -> adapter(search, TOPICS).getData().size() == 1
                && !((TopicBean.TopicInfo) adapter(search, TOPICS).getData().get(0)).isCollected());
        // Holds the db's lock while changing it, so the state is not edited while the server is
        // reading it.
        synchronized (server.db) {
            StandInServer.set(me, "followedTopics", "304", true);
        }
        // The same event the topic page posts when it closes; it makes the topics tab search again
        // and pick up the follow set on the server.
        BaseEvent left = EventFactory.createEvent();
        left.type = "TYPE_TOPIC_DETAIL_FINISH";
        EventBusUtils.post(left);
        AppDriver.waitUntil(() -> adapter(search, TOPICS).getData().size() == 1
                && ((TopicBean.TopicInfo) adapter(search, TOPICS).getData().get(0)).isCollected());
        // From here every cancelCollection request fails, so the unfollow tap is refused and the
        // reload shows the topic still followed.
        server.route("cancelCollection", r -> StandInServer.fail("busy"));
        child(search, TOPICS, 0, R.id.tv_topic_follow_button).performClick();
        AppDriver.waitUntil(() -> adapter(search, TOPICS).getData().size() == 1
                && ((TopicBean.TopicInfo) adapter(search, TOPICS).getData().get(0)).isCollected());
        assertEquals("已关注", ((TextView) child(search, TOPICS, 0, R.id.tv_topic_follow_button)).getText().toString());
    }

    @Test
    public void aTopicFollowedOnItsOwnPageShowsFollowedOnReturn() {
        AppDriver.login(server, "1001");
        SearchAllActivity search = open();
        type(search, "旅行");
        showTab(search, TOPICS);
        rows(search, TOPICS, 1);
        // A tap on the row opens the topic's page; the test launches the intent it recorded.
        list(search, TOPICS).findViewHolderForAdapterPosition(0).itemView.performClick();
        TopicDetailActivity detail = start(TopicDetailActivity.class, shadowOf(search).getNextStartedActivity());
        // The follow button's label appears once the topic page has loaded.
        AppDriver.waitUntil(() -> AppDriver.texts(detail).contains("关注"));
        detail.findViewById(R.id.tv_title_topic_follow_button).performClick();
        AppDriver.waitUntil(() -> StandInServer.has(server.user("1001"), "followedTopics", "304"));
        // Leaving the topic page closes it, which sends the event the comment below describes.
        detail.onBackPressed();
        // Leaving posts TYPE_TOPIC_DETAIL_FINISH: the tab asks the server again.
        AppDriver.waitUntil(() -> adapter(search, TOPICS).getData().size() == 1
                && ((TopicBean.TopicInfo) adapter(search, TOPICS).getData().get(0)).isCollected());
        // The count read again after the follow: 45 plus one is 46.
        assertEquals("46人关注", ((TextView) child(search, TOPICS, 0, R.id.tv_people_number)).getText().toString());
    }

    @Test
    public void followingWhenLoggedOutOpensLogin() {
        SearchAllActivity search = open();
        type(search, "旅行");
        showTab(search, USERS);
        rows(search, USERS, 1);
        // Logged out, a follow tap opens the login screen instead of sending a request.
        child(search, USERS, 0, R.id.tvFollow).performClick();
        assertEquals(LoginSignUpActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        showTab(search, TOPICS);
        rows(search, TOPICS, 1);
        child(search, TOPICS, 0, R.id.tv_topic_follow_button).performClick();
        assertEquals(LoginSignUpActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // The topic's focusCount is still 45, so neither tap reached the server.
        assertEquals(45, server.topic("304").get("focusCount").getAsInt());
    }

    @Test
    public void rowsOpenTheUserTheTopicAndThePost() {
        SearchAllActivity search = open();
        type(search, "旅行");
        rows(search, POSTS, 6);
        list(search, POSTS).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent post = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailSlideActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("2029", post.getStringExtra("FEED_ID"));
        // A tap on the row opens the post with TYPE_FEED_ITEM; a tap on its comment area opens the
        // same screen with TYPE_FEED_COMMENT.
        assertEquals("TYPE_FEED_ITEM", post.getStringExtra("FORM_ID"));
        child(search, POSTS, 0, R.id.ll_comment).performClick();
        assertEquals("TYPE_FEED_COMMENT", shadowOf(search).getNextStartedActivity().getStringExtra("FORM_ID"));
        // The avatar opens the author's personal page with the author's UserInfo, here user 1004.
        child(search, POSTS, 0, R.id.iv_user_icon).performClick();
        Intent author = shadowOf(search).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("1004", ((UserInfo) author.getSerializableExtra("USER_INFO")).getId());
        // A chain post opens the chain's page.
        type(search, "鸽子");
        rows(search, POSTS, 1);
        list(search, POSTS).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chain = shadowOf(search).getNextStartedActivity();
        assertEquals(ChainsDetailActivity.class.getName(), chain.getComponent().getClassName());
        assertEquals("3001", ((FeedListBean) chain.getSerializableExtra("FEED_BEAN")).getId());
        // Set back to 旅行 so the users and topics tabs search it when they are shown.
        type(search, "旅行");

        showTab(search, USERS);
        rows(search, USERS, 1);
        list(search, USERS).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent user = shadowOf(search).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("1005", ((UserInfo) user.getSerializableExtra("USER_INFO")).getId());

        showTab(search, TOPICS);
        rows(search, TOPICS, 1);
        list(search, TOPICS).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent topic = shadowOf(search).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("304", ((TopicBean.TopicInfo) topic.getSerializableExtra("TOPIC_INFO")).getId());
    }

    @Test
    public void postsTabLikesSharesAndSavesAVideo() {
        AppDriver.login(server, "1001");
        // Read and write storage are granted so that saving the video below can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A live object in the server's db, so likes and shares are read back after the server
        // records them.
        JsonObject post = server.post("2027");
        SearchAllActivity search = open();
        type(search, "爬山");
        rows(search, POSTS, 3);
        int likes = post.get("likecount").getAsInt();
        child(search, POSTS, 0, R.id.ll_praise).performClick();
        AppDriver.waitUntil(() -> StandInServer.has(post, "likedBy", "1001"));
        assertEquals(likes + 1, post.get("likecount").getAsInt());
        // The row's praise count goes up with the server's likecount.
        assertEquals(String.valueOf(likes + 1), ((TextView) child(search, POSTS, 0, R.id.tv_b_praise_count)).getText().toString());
        child(search, POSTS, 0, R.id.ll_praise).performClick();
        AppDriver.waitUntil(() -> !StandInServer.has(post, "likedBy", "1001"));
        assertEquals(likes, post.get("likecount").getAsInt());

        int shares = post.get("sharecount").getAsInt();
        child(search, POSTS, 0, R.id.ll_share).performClick();
        // Sharing to WeChat makes the server count one more share.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_wechat).performClick();
        AppDriver.waitUntil(() -> post.get("sharecount").getAsInt() == shares + 1);
        // The row's sharecount is a string, so the new count is compared as text.
        assertEquals(String.valueOf(shares + 1), ((FeedListBean) adapter(search, POSTS).getData().get(0)).getSharecount());

        child(search, POSTS, 0, R.id.ll_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_download).performClick();
        // The saved file is named after the post's video and lands under DCIM/Camera.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/v2027d.mp4");
        // The tip reads 保存成功 once the file is written.
        AppDriver.waitUntil(() -> "保存成功".equals(((TextView) search.findViewById(R.id.tv_download_tip)).getText().toString()));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void theFirstVisibleVideoPlaysByItself() {
        // PlayVideoHelper is a single shared instance, so auto-play stays on for the process after
        // this test.
        PlayVideoHelper.getInstance().setAutoPlay(true);
        // A live object in the server's db; the server counts a play in this video's playtimes.
        JsonObject video = server.post("2027").getAsJsonArray("videos").get(0).getAsJsonObject();
        int plays = video.get("playtimes").getAsInt();
        SearchAllActivity search = open();
        type(search, "爬山");
        rows(search, POSTS, 3);
        AppDriver.advance(200);
        // The extra 200 ms lets the list settle before the first visible video starts and the
        // server counts one more play.
        AppDriver.waitUntil(() -> video.get("playtimes").getAsInt() == plays + 1);
        ViewGroup box = (ViewGroup) child(search, POSTS, 0, R.id.layoutContainer);
        // The player is added as a child of the row's video container.
        assertTrue(box.getChildCount() > 0);
    }

    @Test
    public void anEmptyKeywordClearsAKeywordThatFindsNothingShowsTheNoticeAndCancelCloses() {
        SearchAllActivity search = open();
        type(search, "旅行");
        rows(search, POSTS, 6);
        // A keyword with no match leaves zero rows and shows the adapter's empty view with 暂无数据.
        type(search, "没有这个词");
        AppDriver.waitUntil(() -> adapter(search, POSTS).getEmptyView() != null);
        assertEquals(0, adapter(search, POSTS).getData().size());
        assertTrue(AppDriver.texts(search).contains("暂无数据"));
        type(search, "旅行");
        rows(search, POSTS, 6);
        // Clearing the keyword empties the list without showing the no-data notice.
        type(search, "");
        AppDriver.advance(100);
        assertEquals(0, adapter(search, POSTS).getData().size());
        assertFalse(AppDriver.texts(search).contains("暂无数据"));
        // Cancel finishes the screen; the 10 ms lets the click's work run.
        search.findViewById(R.id.tvCancel).performClick();
        AppDriver.advance(10);
        assertTrue(search.isFinishing());
    }
}
