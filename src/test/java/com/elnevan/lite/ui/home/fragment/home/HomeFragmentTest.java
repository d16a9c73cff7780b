/*
 * Robolectric tests of the home screen around its feed lists. They cover which tabs show and in
 * what order, what each tab loads, refreshing by reselecting a tab or with the refresh button, the
 * news bar fed by websocket events, and the activity entrance. Server config is changed through
 * config before home is launched, and news messages reach the app as events posted on its event
 * bus through news. The clock is moved with AppDriver.advance and waited on with waitUntil, so
 * timed behaviour such as the news bar's display span runs on test time.
 */
package com.elnevan.lite.ui.home.fragment.home;

import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.config;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.feed;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.firstPage;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.list;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.newest;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.posts;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.rows;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.tabs;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.tapTab;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.base.CommonWebviewActivity;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.personal.center.PersonalCenterActivity;
import com.elnevan.lite.ui.splash.SplashActivity;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.Preferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The home page: its tabs from the config, reselect and the refresh button, the news bar and the
 * activity entrance (PublishTest opens the publish screen from its button).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Written in the lenient JSON that JsonParser accepts, with unquoted keys and single quotes;
     * the same names and order are expected when no server can be reached.
     */
    private static final String DEFAULT_TABS = "[{category:'0',tabName:'推荐',tabTitle:'推荐'},"
            + "{category:'10',tabName:'关注',tabTitle:'关注'},{category:'1',tabName:'视频',tabTitle:'视频'},"
            + "{category:'2',tabName:'图片',tabTitle:'图片'},{category:'3',tabName:'段子',tabTitle:'段子'}]";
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
     * Parses tab JSON into the array that the init config's tabInfo holds.
     */
    private static JsonArray tabList(String json) {
        return JsonParser.parseString(json).getAsJsonArray();
    }

    /**
     * With a three-tab config the pager shows just those tabs, each listing its category's newest
     * posts; lists compared without subList hold fewer than a page of posts.
     */
    @Test
    public void theConfigsTabsShowTheirCategoriesAndANewTabListRebuildsThePager() {
        config(server, init -> init.add("tabInfo", tabList("[{category:'1',tabName:'视频',tabTitle:'视频'},"
                + "{category:'2',tabName:'图片',tabTitle:'图片'},{category:'3',tabName:'段子',tabTitle:'段子'}]")));
        HomeNewActivity home = AppDriver.launchHome();
        assertEquals(Arrays.asList("视频", "图片", "段子"), tabs(home));

        assertEquals(newest(server, post -> post.get("category").getAsInt() == 1), posts(firstPage(home)));
        tapTab(home, 1);
        // Pictures, GIFs among them.
        assertEquals(newest(server, post -> post.get("category").getAsInt() == 2).subList(0, 15), posts(firstPage(home)));
        tapTab(home, 2);
        assertEquals(newest(server, post -> post.get("category").getAsInt() == 0), posts(firstPage(home)));

        // The app starts again while home is open: the server's new tab list rebuilds the pager.
        server.db.getAsJsonObject("init").add("tabInfo", tabList(DEFAULT_TABS));
        // Running the splash screen again loads the init config anew; the wait watches the cached
        // config until it holds the five new tabs.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppDriver.waitUntil(() -> Preferences.getObject("publish_init_cache", InitInfo.class).getTabInfo().size() == 5);
        // Gives home time to rebuild its pager from the new tab list before the tabs are read.
        AppDriver.advance(300);
        assertEquals(Arrays.asList("推荐", "关注", "视频", "图片", "段子"), tabs(home));
        // After the rebuild the current list is the first tab's category 0.
        assertEquals("0", list(home).listType);
        assertEquals(newest(server, post -> true).subList(0, 15), posts(firstPage(home)));
    }

    @Test
    public void withoutServerTheDefaultTabsShowAndTheListSaysTheNetworkFailed() {
        // Stopped before the splash screen runs, so home starts with no config from the server.
        AppDriver.stopServer(server);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the clock 2 s so the splash screen can finish and open home.
        AppDriver.advance(2000);
        AppDriver.waitUntil(splash::isFinishing);
        HomeNewActivity home = AppDriver.follow(splash);
        assertEquals(Arrays.asList("推荐", "关注", "视频", "图片", "段子"), tabs(home));
        AppDriver.waitUntil(() -> home.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed load the list holds only its load row and no posts.
        assertEquals(Arrays.asList("load"), rows(list(home)));
    }

    @Test
    public void reselectingTheTabAndTheRefreshButtonRefreshTheListFromItsTop() {
        HomeNewActivity home = AppDriver.launchHome();
        HomeListFragment list = firstPage(home);
        List<String> all = newest(server, post -> true);
        LinearLayoutManager layout = (LinearLayoutManager) feed(list).getLayoutManager();
        // Scrolled away from the top so the test can show that the refresh returns there.
        feed(list).scrollToPosition(10);
        AppDriver.advance(50);

        // Tapping the tab that is already selected refreshes it.
        tapTab(home, 0);
        waitLoaded(list, all.subList(0, 15));
        assertTrue(layout.findFirstVisibleItemPosition() <= 1);
        // The refresh brings the server's next 15 posts, which go above the earlier ones.
        assertEquals(all.subList(15, 30), posts(list).subList(0, 15));

        feed(list).scrollToPosition(10);
        AppDriver.advance(1500);
        View refresh = home.findViewById(R.id.iv_refresh);
        refresh.performClick();
        // The button animates while its refresh runs, and the animation is cleared once the list
        // has loaded.
        assertNotNull(refresh.getAnimation());
        List<String> shown = rows(list);
        waitLoaded(list, shown);
        // Math.min keeps the expected slice inside the server's posts: with 40 posts the refresh
        // brings posts 30 to 39, and only the first 10 rows are compared.
        assertEquals(all.subList(30, Math.min(45, all.size())), posts(list).subList(0, Math.min(15, all.size() - 30)));
        assertNull(refresh.getAnimation());
    }

    /**
     * Delivers json to the app as if it came over the websocket, by posting a TYPE_WEBSOCKET event
     * on the event bus.
     */
    private static void news(String json) {
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_WEBSOCKET";
        event.data = json;
        EventBusUtils.post(event);
    }

    /**
     * Three messages queue for the bar: the type 20 one never shows, the type 31 one shows first
     * with its nickname cut to six characters and an ellipsis and opens that user's profile, and
     * the type 1 one then opens the post's detail screen.
     */
    @Test
    public void newsBarShowsTheMessagesInTurnAndOpensTheirPages() {
        HomeNewActivity home = AppDriver.launchHome();
        // While the list loads, its spinner's frames move the clock on, past the bar's 3 s.
        firstPage(home);
        View bar = home.findViewById(R.id.rl_news_bar);
        news("{type:20,nickname:'系统',msg:'不上墙'}");
        news("{type:31,userId:'1002',nickname:'阿布和他的朋友们',msg:'关注了你',avatar:'" + server.base + "media/avatar2.png'}");
        news("{type:1,userId:'1001',feedId:'2030',nickname:'小橙子',msg:'评论了你的帖子'}");
        AppDriver.waitUntil(bar::isShown);
        assertEquals(Arrays.asList("阿布和他的朋...", "关注了你"), AppDriver.texts(bar));
        bar.performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1002", ((UserInfo) profile.getSerializableExtra("USER_INFO")).getId());

        // The bar shows 3 s, then the next message comes.
        for (int i = 0; i < 40 && AppDriver.texts(bar).contains("关注了你"); i++) {
            // At most 40 steps of 100 ms, 4 s in all, until the first message leaves the bar.
            AppDriver.advance(100);
        }
        AppDriver.waitUntil(bar::isShown);
        assertEquals(Arrays.asList("小橙子", "评论了你的帖子"), AppDriver.texts(bar));
        bar.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailSlideActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2030", detail.getStringExtra("FEED_ID"));
        // With the queue empty, 3.3 s on the clock lets the last message's 3 s span end and the
        // bar hide.
        AppDriver.advance(3300);
        AppDriver.waitUntil(() -> !bar.isShown());
    }

    /**
     * Config turns the entrance on with an icon and page URL and sets horseRaceLampShow to 0; the
     * entrance opens that page in the web screen, and the news bar stays hidden even when a
     * message arrives.
     */
    @Test
    public void theConfigShowsTheActivityEntranceAndTurnsTheNewsBarOff() {
        String page = server.base + "h5/index.html";
        config(server, init -> {
            init.addProperty("homeActivityEntrance", "1");
            init.addProperty("homeActivityIcon", server.base + "media/topic1.png");
            init.addProperty("homeActivityUrl", page);
            init.addProperty("horseRaceLampShow", "0");
        });
        HomeNewActivity home = AppDriver.launchHome();
        View entrance = home.findViewById(R.id.entrance);
        assertTrue(entrance.isShown());
        entrance.performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(CommonWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("WEB_URL"));

        news("{type:31,userId:'1002',nickname:'阿布',msg:'关注了你'}");
        AppDriver.advance(500);
        assertFalse(home.findViewById(R.id.rl_news_bar).isShown());
    }
}
