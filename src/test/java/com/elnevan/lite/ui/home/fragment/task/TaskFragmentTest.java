/*
 * Tests the task page that other screens reach through PageJumpIn.jumpToMainTab. Each test starts
 * a fresh server, launches the home screen and hands the jump's intent back to the running home
 * activity. The signed-in test seeds a sign-in run and a post made now. It then checks the page's
 * texts, the reward dialog and the coin record booked on the server. It also checks that a second
 * visit on the same day books nothing. The logged-out test checks that the coin line leads to the
 * login screen.
 */
package com.elnevan.lite.ui.home.fragment.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elnevan.lite.R;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

/**
 * The task page: other screens open it with PageJumpIn.jumpToMainTab(act,
 * "tag_task"), which brings the single home screen back with the page's tag.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test keeps users, posts and coin records from leaking between
        // tests; tearDown stops it.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    /** Opens the task page as the wallet, the web bridge and the task float do. */
    static void openTaskPage(HomeNewActivity home) {
        PageJumpIn.jumpToMainTab(home, "tag_task");
        // Robolectric records a started activity instead of running it, so the intent is taken
        // from the shadow's queue and delivered by hand.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // HomeNewActivity is singleTask: the running one gets the intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, intent);
        // The 100 ms let the fragment switch and its first layout run before anything is read.
        AppDriver.advance(100);
    }

    @Test
    public void itShowsCoinsTheSignInRunAndTodaysTasksAndTheDaysFirstVisitSignsIn() {
        long now = System.currentTimeMillis();
        // Today is taken from the same clock in the system zone so the seeded dates match the
        // app's idea of today.
        LocalDate today = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).toLocalDate();
        JsonArray days = new JsonArray();
        days.add(today.minusDays(1).toString());
        days.add(today.minusDays(2).toString());
        // With yesterday and the day before signed, the run so far is 2 days, and today's sign-in
        // makes 3. The gap three days ago ends the run, so the entry four days ago is not counted.
        days.add(today.minusDays(4).toString());
        server.user("1001").add("signinDays", days);
        JsonObject post = server.post("2001").deepCopy();
        post.addProperty("id", "17201");
        // The copy of post 2001 gets a new id and a creation time of now, so it counts as today's
        // first post (1 of 3).
        post.addProperty("createtimestamp", now);
        server.table("posts").add(post);
        AppDriver.login(server, "1001");
        HomeNewActivity home = AppDriver.launchHome();

        openTaskPage(home);
        // The coin line appears only after the page's load, so waiting for it also waits for the
        // sign-in reward.
        AppDriver.waitUntil(() -> AppDriver.texts(home).contains("我的金币 1230"));
        // The third day of the run: 30 coins, shown once.
        Dialog obtained = ShadowDialog.getLatestDialog();
        assertEquals("+30", ((TextView) obtained.findViewById(R.id.tv_beans_num)).getText().toString());
        List<String> texts = AppDriver.texts(home);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("已连续签到3天", "每日签到", "1/1", "+30金币",
                "发布内容", "1/3", "+20金币", "发表评论", "0/5", "绑定手机", "+100金币")));
        assertEquals("1230", server.user("1001").get("beannum").getAsString());
        JsonArray records = server.table("coinRecords");
        // The newest coin record must be the one this sign-in booked.
        JsonObject booked = records.get(records.size() - 1).getAsJsonObject();
        // The user, title and amount are joined into one string, so a failure shows all three at
        // once.
        assertEquals("1001 签到奖励 30", booked.get("userId").getAsString() + " " + booked.get("title").getAsString()
                + " " + booked.get("num").getAsLong());

        home.findViewById(R.id.tv_tab_home).performClick();
        // Leaving for the home tab and coming back makes a second visit on the same day.
        openTaskPage(home);
        AppDriver.waitUntil(() -> AppDriver.texts(home).contains("我的金币 1230"));
        // Pending server answers are let in first, so a second reward, if one were sent, would
        // already show.
        AppDriver.waitForAnswers();
        // The same dialog object as before means no new reward dialog opened.
        assertEquals(obtained, ShadowDialog.getLatestDialog());
        assertEquals("1230", server.user("1001").get("beannum").getAsString());
    }

    @Test
    public void loggedOutItAsksToLogIn() {
        HomeNewActivity home = AppDriver.launchHome();
        openTaskPage(home);
        TextView coins = home.findViewById(R.id.tv_task_coins);
        assertEquals("登录后查看任务和金币", coins.getText().toString());
        coins.performClick();
        assertEquals(LoginSignUpActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
