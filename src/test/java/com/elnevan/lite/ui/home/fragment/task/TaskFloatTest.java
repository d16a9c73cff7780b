package com.elnevan.lite.ui.home.fragment.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.HomeFeedCacheBean;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.detail.DetailDriver;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.detail.slide.fragment.DetailBaseFragment;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskFloatView;
import com.elnevan.lite.ui.home.fragment.task.sub.TaskViewDelegate;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.TimeUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The task float: on the home page and on a post's page, it counts the reading
 * time while the user reads (scrolling the home feed or the comments, a picture post's countdown);
 * every 30 seconds of reading is a round of today; a tap opens the task page.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFloatTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // The delegate is a singleton: as at a process start, there is none yet.
        Field instance = TaskViewDelegate.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    private static TaskFloatView floatOf(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TaskFloatView) {
                return (TaskFloatView) content.getChildAt(i);
            }
        }
        return null;
    }

    private static long readMillis() {
        return Preferences.getLong("online_duration", 0L);
    }

    @Test
    public void readingAPostCountsItsTimeInRoundsOfTodayAndTheFloatOpensTheTaskPage() {
        // Rounds of another day are not today's.
        Preferences.putString("today_finish_task", "2000-01-01,4");
        // The feed the last run kept, so that the home list has rows to scroll.
        HomeFeedCacheBean cache = new HomeFeedCacheBean();
        cache.setFeedListBeans(Arrays.asList(new Gson().fromJson(server.feedViews(StandInServer.list(
                server.table("posts")).subList(0, 12), null), FeedListBean[].class)));
        Preferences.putObject("feed_list_cache", cache);
        HomeNewActivity home = AppDriver.launchHome();
        assertNotNull(floatOf(home));
        RecyclerView feed = home.findViewById(R.id.rv_feed_list);
        AppDriver.waitUntil(() -> feed.getAdapter().getItemCount() > 12);
        // Scrolling the feed counts three seconds.
        feed.scrollBy(0, 40);
        AppDriver.advance(6000);
        assertEquals(3000, readMillis());

        DetailSlideActivity detail = DetailDriver.open(home, server, "2002", null);
        DetailBaseFragment page = DetailDriver.page(detail);
        AppDriver.waitUntil(() -> !page.commentAdapter.getData().isEmpty());
        TaskFloatView floatView = floatOf(detail);
        assertNotNull(floatView);
        // A picture post counts five seconds of reading, then the time stops.
        AppDriver.advance(9000);
        assertEquals(3000 + 5000, readMillis());

        // Scrolling the comments keeps it running three seconds each time; 30 seconds make a round.
        for (int i = 0; i < 14; i++) {
            page.recyclerView.scrollBy(0, i % 2 == 0 ? 8 : -8);
            AppDriver.advance(2000);
        }
        AppDriver.advance(5000);
        String today = TimeUtils.formatCurrentTime("yyyy-MM-dd");
        assertEquals(today + ",1", Preferences.getString("today_finish_task", ""));
        assertEquals(8000 + 29000 - 30000, readMillis());

        floatView.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeNewActivity.class.getName(), intent.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, intent);
        AppDriver.advance(100);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeNewActivity.TAG_TASK).isVisible());
    }
}
