package com.elnevan.lite.ui.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.service.LockScreenService;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.base.CommonWebviewActivity;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.lottery.LotteryTicketActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock-screen news: the home page starts the service, which loads the items;
 * turning the screen on shows them with the time and date; a tap opens the item's page, a swipe up
 * closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // The list is static: as at a process start, it holds nothing yet.
        LockScreenService.lockList = new ArrayList<>();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    /** Turns the screen on; returns the lock screen it opened, or null. */
    private LockScreenActivity screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppDriver.advance(10);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }

    /** Taps the banner's page with this text; returns the class name of the page it opened, or null. */
    private String tap(LockScreenActivity lock, String desc) {
        ViewPager pager = (ViewPager) ((ViewGroup) lock.findViewById(R.id.banner)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (desc.equals(((TextView) page.findViewById(R.id.tv)).getText().toString())) {
                page.performClick();
                assertTrue(lock.isFinishing());
                Intent opened = shadowOf(app).getNextStartedActivity();
                return opened == null ? null : opened.getComponent().getClassName() + " "
                        + (opened.hasExtra("FEED_ID") ? opened.getStringExtra("FEED_ID") : opened.getStringExtra("WEB_URL"));
            }
        }
        throw new AssertionError("no page " + desc);
    }

    @Test
    public void screenOnShowsTimeDateAndTheItemsThatOpenTheirPagesByType() {
        JsonObject other = new JsonObject();
        other.addProperty("desc", "只看不跳");
        other.addProperty("jump_type", "2");
        other.addProperty("jump_param", "");
        server.table("lockScreen").add(other);
        AppDriver.launchHome();
        AppDriver.waitUntil(() -> LockScreenService.lockList.size() == 4);

        LockScreenActivity lock = screenOn();
        List<String> texts = AppDriver.texts(lock);
        assertTrue(texts.get(0), texts.get(0).matches("\\d{1,2}:\\d{2}"));
        assertTrue(texts.get(1), texts.get(1).matches("\\d{2}月\\d{2}日  星期[一二三四五六日天]"));
        assertTrue(texts.contains("电梯里遇到的猫，比我还会摆姿势"));

        assertEquals(DetailSlideActivity.class.getName() + " 2002", tap(lock, "电梯里遇到的猫，比我还会摆姿势"));
        assertEquals(LotteryTicketActivity.class.getName() + " null", tap(screenOn(), "今日彩票开奖，金币就能参与"));
        assertEquals(CommonWebviewActivity.class.getName() + " " + server.base + "h5/topic_activity.html",
                tap(screenOn(), "话题活动：晒出你的旅行照"));
        // A type the screen does not route only closes it.
        assertNull(tap(screenOn(), "只看不跳"));
    }

    @Test
    public void swipingUpClosesTheScreenAndAShortDragDoesNot() {
        AppDriver.launchHome();
        AppDriver.waitUntil(() -> !LockScreenService.lockList.isEmpty());
        LockScreenActivity lock = screenOn();
        View root = lock.findViewById(R.id.swipeBackLayout);
        int height = root.getHeight();
        assertTrue(height > 0);

        drag(root, height - 10, height - 60);
        assertEquals(0, ((ViewGroup) root).getChildAt(0).getTop());
        assertFalse(lock.isFinishing());
        drag(root, height - 10, height / 4);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void withNoItemsTheScreenStaysOffAndADeletedPostsItemIsLeftOut() {
        server.post("2002").addProperty("deleted", true);
        AppDriver.launchHome();
        AppDriver.waitUntil(() -> LockScreenService.lockList.size() == 2);
        assertEquals("19", LockScreenService.lockList.get(0).getJump_type());

        server.table("lockScreen").remove(1);
        server.table("lockScreen").remove(1);
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 2);
        AppDriver.waitUntil(() -> LockScreenService.lockList.isEmpty());
        assertNull(screenOn());
    }

    /** Drags the content up from one height to another, slowly, lets go and lets the screen run its frames. */
    private static void drag(View root, int fromY, int toY) {
        long down = SystemClock.uptimeMillis();
        int x = root.getWidth() / 2;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            AppDriver.advance(50);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, fromY + (toY - fromY) * step / 10, 0));
        }
        AppDriver.advance(50);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
        // Each frame the layout settles a step (computeScroll, as its parent's draw calls it).
        for (int frame = 0; frame < 60; frame++) {
            root.computeScroll();
            AppDriver.advance(16);
        }
    }
}
