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
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.home.fragment.topic.follow.FollowTopicFragment;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.elnevan.lite.ui.topicdetail.TopicDetailActivity;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowTopicFragmentTest {
    private static final String OFFERED = "快来关注一些有趣的话题吧～";
    private static final String FOLLOWED = "我关注的话题";

    private StandInServer server;
    private HomeNewActivity home;
    private RecyclerView list;
    private BaseQuickAdapter<?, ?> adapter;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openFollowTab() {
        home = AppDriver.launchHome();
        FollowTopicFragment page = TopicTab.open(home, 1);
        list = page.getView().findViewById(R.id.rv_follow_topic_list);
        adapter = TopicTab.loaded(list);
    }

    private String header() {
        return ((TextView) adapter.getHeaderLayout().getChildAt(0)).getText().toString();
    }

    private TopicBean.TopicInfo topic(int position) {
        return (TopicBean.TopicInfo) adapter.getData().get(position);
    }

    private TextView followButton(int position) {
        return TopicTab.row(list, position).findViewById(R.id.tv_topic_follow_button);
    }

    private int focusCount(String topicId) {
        return server.topic(topicId).get("focusCount").getAsInt();
    }

    private void post(String type) {
        BaseEvent event = EventFactory.createEvent();
        event.type = type;
        EventBusUtils.post(event);
    }

    @Test
    public void loggedOutGetsTopicsToFollowAndFollowingAsksToLogIn() {
        openFollowTab();
        assertEquals(OFFERED, header());
        assertEquals("303", topic(0).getId());
        assertEquals(7, adapter.getData().size());
        followButton(0).performClick();
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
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
        assertEquals("已关注", followButton(0).getText().toString());
        assertTrue(AppDriver.texts(home).contains("201人关注"));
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
    public void loginLogoutAndLeavingATopicPageReloadTheList() {
        openFollowTab();
        assertEquals(OFFERED, header());

        AppDriver.login(server, "1001");
        post("TYPE_LOGIN_SUCCESS");
        AppDriver.waitUntil(() -> FOLLOWED.equals(header()));
        assertEquals(1, adapter.getData().size());
        assertEquals("301", topic(0).getId());
        assertEquals(View.GONE, followButton(0).getVisibility());

        Preferences.clearUserInfo();
        post("TYPE_LOGOUT_SUCCESS");
        AppDriver.waitUntil(() -> OFFERED.equals(header()));
        assertFalse(topic(0).isCollected());

        AppDriver.login(server, "1001");
        post("TYPE_LOGIN_SUCCESS");
        AppDriver.waitUntil(() -> FOLLOWED.equals(header()));

        // Open the followed topic, unfollow it there and leave: the list offers topics again.
        TopicTab.row(list, 0).performClick();
        TopicDetailActivity detail = AppDriver.follow(home);
        assertEquals("301", ((TopicBean.TopicInfo) detail.getIntent().getSerializableExtra("TOPIC_INFO")).getId());
        AppDriver.waitUntil(() -> AppDriver.texts(detail).contains("已关注"));
        detail.findViewById(R.id.tv_title_topic_follow_button).performClick();
        AppDriver.waitUntil(() -> !StandInServer.has(server.user("1001"), "followedTopics", "301"));
        detail.onBackPressed();
        AppDriver.waitUntil(() -> OFFERED.equals(header()));
    }
}
