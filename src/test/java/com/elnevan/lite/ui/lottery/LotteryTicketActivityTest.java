package com.elnevan.lite.ui.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.detail.DetailDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.elnevan.lite.ui.lottery.detail.LotteryDetailActivity;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The lottery tickets, opened as jumpByType "19" opens them (the wallet's tasks, the lock screen). */
@RunWith(RobolectricTestRunner.class)
public class LotteryTicketActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    /** Starts the list as jumpByType "19" does and waits for its cards. */
    public static ActivityController<LotteryTicketActivity> startList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LotteryTicketActivity.class);
        ActivityController<LotteryTicketActivity> list = Robolectric.buildActivity(LotteryTicketActivity.class, intent).setup();
        waitForCards(list.get());
        return list;
    }

    private static LotteryTicketActivity openList() {
        return startList().get();
    }

    public static void waitForCards(LotteryTicketActivity list) {
        AppDriver.waitUntil(() -> cards(list).getAdapter().getItemCount() > 0 && !cards(list).isLayoutRequested());
    }

    public static RecyclerView cards(LotteryTicketActivity list) {
        return list.findViewById(R.id.rv_lottery_ticket);
    }

    /** The card at this position, once laid out (a reload lays the cards out anew). */
    public static View card(LotteryTicketActivity list, int position) {
        return DetailDriver.row(cards(list), position);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static JsonObject lottery(StandInServer server, String id) {
        return StandInServer.find(server.table("lotteries"), "id", id);
    }

    private static int color(View view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    private static int color(int drawable) {
        return ((GradientDrawable) ContextCompat.getDrawable(RuntimeEnvironment.getApplication(), drawable))
                .getColor().getDefaultColor();
    }

    /** Home's jumpByType "19" opens the running lotteries, each card as the server sends it. */
    @Test
    public void jumpByType19ShowsTheRunningLotteries() {
        AppDriver.login(server, "1001");
        HomeNewActivity home = AppDriver.launchHome();
        PageJumpIn.jumpByType(home, "19", "");
        LotteryTicketActivity list = AppDriver.follow(home);
        waitForCards(list);

        // 15003 has ended: the server leaves it out.
        assertEquals(2, cards(list).getAdapter().getItemCount());
        View first = card(list, 0);
        assertEquals("2000元购物卡", text(first, R.id.tv_title));
        assertEquals("每张券100金币，开奖抽出一位幸运用户", text(first, R.id.tv_desc));
        assertEquals("已有35张券参与", text(first, R.id.tv_tickets));
        assertEquals("免费抽奖", text(first, R.id.tv_lottery_button));
        assertEquals(View.VISIBLE, first.findViewById(R.id.blank).getVisibility());
        assertEquals(color(R.drawable.lottery_ticket_2k), color(first.findViewById(R.id.rl_raffle)));
        View second = card(list, 1);
        assertEquals("5000元旅行基金", text(second, R.id.tv_title));
        assertEquals("已有12张券参与", text(second, R.id.tv_tickets));
        assertEquals("参与抽奖", text(second, R.id.tv_lottery_button));
        assertEquals(View.GONE, second.findViewById(R.id.blank).getVisibility());
        assertEquals(color(R.drawable.lottery_ticket_5k), color(second.findViewById(R.id.rl_raffle)));

        // The countdowns tick: two hours, and a day.
        AppDriver.advance(1000);
        assertTrue(text(card(list, 0), R.id.tv_timer).matches("01 : 5\\d : \\d\\d"));
        assertTrue(text(card(list, 1), R.id.tv_timer).matches("23 : 5\\d : \\d\\d"));
    }

    /** Pulling the list and the detail page's REFRESH_LOTTERY_TICKET_LIST both load it again. */
    @Test
    public void pullAndRefreshEventReload() {
        AppDriver.login(server, "1001");
        LotteryTicketActivity list = openList();

        lottery(server, "15002").addProperty("totals", 40);
        ((SmartRefreshLayout) list.findViewById(R.id.srf_layout)).autoRefresh();
        AppDriver.waitUntil(() -> "已有40张券参与".equals(text(card(list, 1), R.id.tv_tickets)));

        lottery(server, "15002").addProperty("totals", 41);
        BaseEvent event = EventFactory.createEvent();
        event.type = "REFRESH_LOTTERY_TICKET_LIST";
        EventBusUtils.post(event);
        AppDriver.waitUntil(() -> "已有41张券参与".equals(text(card(list, 1), R.id.tv_tickets)));

        // A pull that the server refuses keeps the cards and closes the refresh header.
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        server.route("getLotteryTicketList", r -> { asked.incrementAndGet(); return StandInServer.fail("busy"); });
        SmartRefreshLayout refresh = list.findViewById(R.id.srf_layout);
        refresh.autoRefresh();
        AppDriver.waitUntil(() -> asked.get() == 1);
        AppDriver.waitUntil(() -> refresh.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.None);
        assertEquals("已有41张券参与", text(card(list, 1), R.id.tv_tickets));
    }

    /** A countdown that ends loads the list once: the ended lottery is gone and nothing reloads again. */
    @Test
    public void endedCountdownReloadsOnce() {
        AppDriver.login(server, "1001");
        lottery(server, "15001").addProperty("endAt", System.currentTimeMillis() + 120_000);
        LotteryTicketActivity list = openList();
        assertEquals(2, cards(list).getAdapter().getItemCount());

        // The lottery ends at the server as the card's countdown runs out.
        lottery(server, "15001").addProperty("endAt", System.currentTimeMillis());
        AppDriver.advance(120_000);
        AppDriver.waitUntil(() -> cards(list).getAdapter().getItemCount() == 1);
        assertEquals("5000元旅行基金", text(card(list, 0), R.id.tv_title));

        // Had the list reloaded again, this new title would show.
        lottery(server, "15002").addProperty("title", "改过的标题");
        AppDriver.advance(3000);
        AppDriver.waitForAnswers();
        assertEquals("5000元旅行基金", text(card(list, 0), R.id.tv_title));
    }

    /** The card's free draw books an entry at the server; the card counts it and offers no more. */
    @Test
    public void freeDrawFromTheList() {
        AppDriver.login(server, "1001");
        LotteryTicketActivity list = openList();

        card(list, 0).findViewById(R.id.tv_lottery_button).performClick();
        AppDriver.waitUntil(() -> "已有36张券参与".equals(text(card(list, 0), R.id.tv_tickets)));
        assertEquals("参与成功", ShadowToast.getTextOfLatestToast());
        assertEquals("参与抽奖", text(card(list, 0), R.id.tv_lottery_button));
        JsonObject lottery = lottery(server, "15001");
        assertEquals(36, lottery.get("totals").getAsInt());
        assertEquals(1, lottery.getAsJsonObject("entries").get("1001").getAsInt());
        assertTrue(StandInServer.has(lottery, "freeUsedBy", "1001"));
        assertEquals("1200", server.user("1001").get("beannum").getAsString());

        // With the free draw used, the button opens the detail page.
        card(list, 0).findViewById(R.id.tv_lottery_button).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(LotteryDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A free draw the server refuses (used meanwhile elsewhere) says so and counts nothing. */
    @Test
    public void refusedFreeDrawSaysSo() {
        AppDriver.login(server, "1001");
        LotteryTicketActivity list = openList();
        StandInServer.set(lottery(server, "15001"), "freeUsedBy", "1001", true);

        card(list, 0).findViewById(R.id.tv_lottery_button).performClick();
        AppDriver.waitUntil(() -> "参与失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已有35张券参与", text(card(list, 0), R.id.tv_tickets));
        assertEquals("免费抽奖", text(card(list, 0), R.id.tv_lottery_button));
        assertEquals(35, lottery(server, "15001").get("totals").getAsInt());
        assertFalse(lottery(server, "15001").getAsJsonObject("entries").has("1001"));
    }

    /** Logged out, the list shows, but a card and its button open the login page. */
    @Test
    public void loggedOutOpensLogin() {
        LotteryTicketActivity list = openList();
        assertEquals("免费抽奖", text(card(list, 0), R.id.tv_lottery_button));

        card(list, 0).performClick();
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        card(list, 0).findViewById(R.id.tv_lottery_button).performClick();
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(35, lottery(server, "15001").get("totals").getAsInt());
    }
}
