/*
 * Tests the followed-topics tab of the topic page. With no followed topics it offers topics under
 * one header, and with some it lists them under another. Each test opens the tab through TopicTab
 * and acts through row views and other screens. It then checks the adapter's data and header as
 * well as the server's topic counts and the user's followed list.
 */
package com.elnevan.lite.ui.home.fragment.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.home.fragment.topic.follow.FollowTopicFragment;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.elnevan.lite.ui.login.LoginSignUpActivityTest;
import com.elnevan.lite.ui.personal.SettingActivity;
import com.elnevan.lite.ui.topicdetail.TopicDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowTopicFragmentTest {
    /**
     * Header shown above offered topics; FOLLOWED is the one shown above the user's own followed
     * topics.
     */
    private static final String OFFERED = "快来关注一些有趣的话题吧～";
    private static final String FOLLOWED = "我关注的话题";

    private StandInServer server;
    /**
     * home, list and adapter are set only by openFollowTab, so the helpers below need that call
     * first.
     */
    private HomeNewActivity home;
    private RecyclerView list;
    private BaseQuickAdapter<?, ?> adapter;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    /**
     * A login meant to shape the first load has to happen before this call.
     */
    private void openFollowTab() {
        home = AppDriver.launchHome();
        FollowTopicFragment page = TopicTab.open(home, 1);
        list = page.getView().findViewById(R.id.rv_follow_topic_list);
        adapter = TopicTab.loaded(list);
    }

    private String header() {
        // The header layout's first child holds the header text as a TextView.
        return ((TextView) adapter.getHeaderLayout().getChildAt(0)).getText().toString();
    }

    private TopicBean.TopicInfo topic(int position) {
        // position counts data items only, not the header; the cast is needed because the adapter
        // is typed with wildcards.
        return (TopicBean.TopicInfo) adapter.getData().get(position);
    }

    private TextView followButton(int position) {
        // TopicTab.row scrolls the row into view first, so its view holder and button exist.
        return TopicTab.row(list, position).findViewById(R.id.tv_topic_follow_button);
    }

    private int focusCount(String topicId) {
        // Reads the count straight from the server's topic record, not from the list.
        return server.topic(topicId).get("focusCount").getAsInt();
    }

    @Test
    public void loggedOutGetsTopicsToFollowAndFollowingAsksToLogIn() {
        openFollowTab();
        assertEquals(OFFERED, header());
        assertEquals("303", topic(0).getId());
        // Logged out, the offer starts with topic 303 and holds 7 topics.
        assertEquals(7, adapter.getData().size());
        followButton(0).performClick();
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The count stays at 200, so the tap sent no follow before asking for a login.
        assertEquals(200, focusCount("303"));
    }

    @Test
    public void followAndUnfollowChangeTheCountHereAndOnTheServer() {
        AppDriver.login(server, "1002");
        openFollowTab();
        assertEquals(OFFERED, header());
        assertEquals("关注", followButton(0).getText().toString());

        followButton(0).performClick();
        AppDriver.advance(100);
        // The button text and the shown count change after 100 ms, before the server is checked.
        assertEquals("已关注", followButton(0).getText().toString());
        assertTrue(AppDriver.texts(home).contains("201人关注"));
        // The server then catches up: 200 becomes 201 on follow and goes back to 200 on unfollow
        // below.
        AppDriver.waitUntil(() -> focusCount("303") == 201);
        assertTrue(StandInServer.has(server.user("1002"), "followedTopics", "303"));

        followButton(0).performClick();
        AppDriver.advance(100);
        assertEquals("关注", followButton(0).getText().toString());
        assertTrue(AppDriver.texts(home).contains("200人关注"));
        AppDriver.waitUntil(() -> focusCount("303") == 200);
        assertFalse(StandInServer.has(server.user("1002"), "followedTopics", "303"));
    }

    @Test
    public void loginLeavingATopicPageAndLogoutReloadTheList() {
        openFollowTab();
        assertEquals(OFFERED, header());

        // Following asks to log in; logging in (user 1001, who follows topic 301) reloads the list.
        followButton(0).performClick();
        LoginSignUpActivityTest.logIn(server, AppDriver.follow(home), "13800000001");
        AppDriver.waitUntil(() -> FOLLOWED.equals(header()));
        // After the login only the user's one followed topic, 301, is listed, under the other
        // header.
        assertEquals(1, adapter.getData().size());
        assertEquals("301", topic(0).getId());
        // Rows of followed topics hide their follow button.
        assertEquals(View.GONE, followButton(0).getVisibility());

        // Open the followed topic, unfollow it there and leave: the list offers topics again.
        TopicTab.row(list, 0).performClick();
        TopicDetailActivity detail = AppDriver.follow(home);
        // The topic page receives the tapped topic as the serializable extra "TOPIC_INFO".
        assertEquals("301", ((TopicBean.TopicInfo) detail.getIntent().getSerializableExtra("TOPIC_INFO")).getId());
        AppDriver.waitUntil(() -> AppDriver.texts(detail).contains("已关注"));
        detail.findViewById(R.id.tv_title_topic_follow_button).performClick();
        AppDriver.waitUntil(() -> !StandInServer.has(server.user("1001"), "followedTopics", "301"));
        detail.onBackPressed();
        // With no followed topics left, going back reloads the list into the offer again.
        AppDriver.waitUntil(() -> OFFERED.equals(header()));

        // Follow an offered topic, then log out in the settings: the list shows it unfollowed.
        followButton(0).performClick();
        // The tap marks the row's topic as followed at once in the adapter's data.
        assertTrue(topic(0).isCollected());
        home.findViewById(R.id.tv_tab_setting).performClick();
        SettingActivity settings = AppDriver.follow(home);
        settings.findViewById(R.id.tv_logout_button).performClick();
        // Logging out needs the confirm dialog's OK button to be pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // After the logout reload the same first topic shows as not followed, under the offer
        // header.
        AppDriver.waitUntil(() -> !topic(0).isCollected());
        assertEquals(OFFERED, header());
    }
}
