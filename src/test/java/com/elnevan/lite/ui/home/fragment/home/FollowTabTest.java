/*
 * Robolectric tests of the home screen's follow tab, each run against a new server from
 * AppDriver.startServer that is stopped after the test. Each test launches home and opens the tab
 * through followTab. It then compares the post ids the list shows with the server's own newest
 * posts filtered by author, so the expected values come from the server's data rather than fixed
 * lists. Follow buttons and the recommendation bar change the server, and the tests read the
 * results back with waitUntil because those requests finish asynchronously.
 */
package com.elnevan.lite.ui.home.fragment.home;

import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.firstPage;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.openTab;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.newest;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.posts;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.pull;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.row;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.rows;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.login.LoginSignUpActivityTest;
import com.elnevan.lite.ui.personal.SettingActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The follow tab (category "10"): the followed users' posts, or posts of users to follow. */
@RunWith(RobolectricTestRunner.class)
public class FollowTabTest {
    /**
     * setUp assigns a new server before each test and tearDown stops it, so no test sees another's
     * server.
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

    /** Opens the follow tab and waits for its first page. */
    private static HomeListFragment followTab(HomeNewActivity home) {
        // firstPage comes first so the opening tab has finished loading before the switch; the
        // listType check then fails early if index 1 is no longer the follow tab's category.
        firstPage(home);
        HomeListFragment list = openTab(home, 1);
        assertEquals("10", list.listType);
        return list;
    }

    /**
     * The cast means an id that is missing or names another kind of view throws instead of
     * returning text.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the user's following entry on the server; callers poll it with waitUntil because
     * follow clicks reach the server asynchronously.
     */
    private static boolean follows(JsonObject user, String id) {
        return StandInServer.has(user, "following", id);
    }

    @Test
    public void loginTurnsTheTabToTheFollowedUsersPostsAndRecommendsOthers() {
        HomeNewActivity home = AppDriver.launchHome();
        HomeListFragment list = followTab(home);
        // Logged out: every post, each with a follow button that asks to log in.
        assertEquals(newest(server, post -> true).subList(0, 15), posts(list));
        View first = row(list, 0);
        assertEquals("关注更多有趣的人", text(first, R.id.tv_follow_tip));
        // Tapped while logged out, this opens the screen that AppDriver.follow hands to the login
        // step below.
        first.findViewById(R.id.tv_attention_btn).performClick();

        // Logged in there as 1001, who follows 1002 and 1003.
        List<String> before = posts(list);
        LoginSignUpActivityTest.logIn(server, AppDriver.follow(home), "13800000001");
        // waitLoaded is given the logged-out rows saved in before, taken ahead of the login.
        waitLoaded(list, before);
        List<String> followed = newest(server, p -> Arrays.asList("1002", "1003").contains(p.get("userId").getAsString()));
        assertEquals(followed.subList(0, 15), posts(list));
        first = row(list, 0);
        assertEquals("你关注的人的动态", text(first, R.id.tv_follow_tip));
        // Rows of followed users' posts carry no follow button.
        assertFalse(first.findViewById(R.id.tv_attention_btn).isShown());

        // The bar recommends the users not followed yet; following one tells the server.
        View bar = list.getView().findViewById(R.id.ll_recommend);
        // The bar may show only after the list has loaded, hence the wait before reading it.
        AppDriver.waitUntil(bar::isShown);
        RecyclerView users = bar.findViewById(R.id.recommend_user_list);
        assertEquals(Arrays.asList("推荐关注", "猫咪日记", "旅行的鱼"), AppDriver.texts(bar));
        // Selecting the first recommended user must make 1001 follow 1004, so 1004 is expected
        // first in the bar.
        users.getChildAt(0).findViewById(R.id.iv_select).performClick();
        AppDriver.waitUntil(() -> follows(server.user("1001"), "1004"));
    }

    /**
     * User 1004 follows no one, so the tab lists everyone else's newest posts and keeps the
     * recommendation bar hidden.
     */
    @Test
    public void withoutFollowsTheTabOffersOthersPostsToFollowAndLogoutReloadsIt() {
        AppDriver.login(server, "1004");
        HomeNewActivity home = AppDriver.launchHome();
        HomeListFragment list = followTab(home);
        assertEquals(newest(server, post -> !post.get("userId").getAsString().equals("1004")).subList(0, 15), posts(list));
        assertFalse(list.getView().findViewById(R.id.ll_recommend).isShown());

        // Following the first post's author from its row, and unfollowing again.
        String author = server.post(posts(list).get(0)).get("userId").getAsString();
        TextView button = row(list, 0).findViewById(R.id.tv_attention_btn);
        assertEquals("关注", button.getText().toString());
        button.performClick();
        // The label flips at once on the click, ahead of the server, so the server side is checked
        // separately with waitUntil.
        assertEquals("已关注", button.getText().toString());
        AppDriver.waitUntil(() -> follows(server.user("1004"), author));
        button.performClick();
        assertEquals("关注", button.getText().toString());
        AppDriver.waitUntil(() -> !follows(server.user("1004"), author));

        // Logged out on the settings screen: the tab reloads every post.
        List<String> before = posts(list);
        home.findViewById(R.id.tv_tab_setting).performClick();
        SettingActivity settings = AppDriver.follow(home);
        settings.findViewById(R.id.tv_logout_button).performClick();
        // Confirms the logout in the dialog the button opened, found as Robolectric's latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitLoaded(list, before);
        assertEquals(newest(server, post -> true).subList(0, 15), posts(list));
        // Logged out again, rows show the follow button once more.
        assertTrue(row(list, 0).findViewById(R.id.tv_attention_btn).isShown());
    }

    /**
     * After a follow from a row, a pull lists that author's posts alone; comparing against the
     * whole filtered list means all of that author's posts fit on one page.
     */
    @Test
    public void followingFromARowThenPullingShowsOnlyThatAuthorsPosts() {
        AppDriver.login(server, "1004");
        HomeNewActivity home = AppDriver.launchHome();
        HomeListFragment list = followTab(home);
        String author = server.post(posts(list).get(0)).get("userId").getAsString();
        row(list, 0).findViewById(R.id.tv_attention_btn).performClick();
        AppDriver.waitUntil(() -> follows(server.user("1004"), author));

        pull(list);
        waitLoaded(list, rows(list));
        assertEquals(newest(server, post -> post.get("userId").getAsString().equals(author)), posts(list));
        assertEquals("你关注的人的动态", text(row(list, 0), R.id.tv_follow_tip));

        // Following no one again, a pull shows the others' posts.
        synchronized (server.db) {
            // Clears the follow straight in the server's data, bypassing the app, while holding
            // the lock on server.db so this change does not interleave with other code that holds
            // the same lock.
            StandInServer.set(server.user("1004"), "following", author, false);
        }
        pull(list);
        waitLoaded(list, rows(list));
        assertEquals("关注更多有趣的人", text(row(list, 0), R.id.tv_follow_tip));
        Set<String> authors = new HashSet<>();
        for (String post : posts(list)) {
            authors.add(server.post(post).get("userId").getAsString());
        }
        assertFalse(authors.contains("1004"));
        // More than one author means the list is the mix of others' posts, not a single followed
        // author's.
        assertTrue(authors.size() > 1);
    }
}
