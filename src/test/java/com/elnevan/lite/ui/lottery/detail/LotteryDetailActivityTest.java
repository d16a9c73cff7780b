/*
 * Robolectric tests that open the lottery detail page by tapping a card in the ticket list, then
 * check its text, its free and paid entry flows, its count limits and its countdown against a
 * StandInServer started fresh for each test. Each test logs a user in and opens the list, uses
 * openDetail to reach the page and back to return, so the list's lifecycle is played out around
 * the detail page. The test instance registers on the default EventBus in setUp and records the
 * type of each BaseEvent, so tests can check which requests the page posted. Paid entries confirm
 * their cost through answerYes.
 */
package com.elnevan.lite.ui.lottery.detail;

import static com.elnevan.lite.ui.lottery.LotteryTicketActivityTest.card;
import static com.elnevan.lite.ui.lottery.LotteryTicketActivityTest.lottery;
import static com.elnevan.lite.ui.lottery.LotteryTicketActivityTest.startList;
import static com.elnevan.lite.ui.lottery.LotteryTicketActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.lottery.LotteryTicketActivity;
import com.elnevan.lite.utils.Preferences;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/** The lottery's page, opened from its card in the ticket list. */
@RunWith(RobolectricTestRunner.class)
public class LotteryDetailActivityTest {
    private StandInServer server;
    /**
     * Types of every BaseEvent received while this instance is registered, in arrival order; tests
     * only use contains, so duplicates do not matter.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(BaseEvent event) {
        events.add(event.type);
    }

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // Registering before any page opens means events the app posts during the test are
        // recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is shared by all tests, so unregistering here keeps this finished
        // instance from recording the next test's events.
        EventBus.getDefault().unregister(this);
        AppDriver.stopServer(server);
    }

    /** Taps the card at this position and returns the page it opens; the list goes to the back. */
    private static LotteryDetailActivity openDetail(ActivityController<LotteryTicketActivity> list, int position) {
        card(list.get(), position).performClick();
        // AppDriver.follow takes the activity the tap started; pausing and stopping the list
        // afterwards puts it in the state of an activity behind another, which back later
        // reverses.
        LotteryDetailActivity detail = AppDriver.follow(list.get());
        list.pause().stop();
        return detail;
    }

    /** Leaves the page with back; the list shows again. */
    private static LotteryTicketActivity back(LotteryDetailActivity detail, ActivityController<LotteryTicketActivity> list) {
        detail.onBackPressed();
        // The 100 ms advance lets the back handling run before the finishing check.
        AppDriver.advance(100);
        assertTrue(detail.isFinishing());
        // Restart, start and resume on the same controller are what returning to the list does;
        // callers then wait for the reloaded counts rather than expecting them at once.
        return list.restart().start().resume().get();
    }

    private static String shown(Activity activity, int id) {
        // The view with this id must be a TextView; a wrong or missing id fails here with a cast
        // or null error.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int id, int times) {
        // Starting from the count of 1, tap(detail, R.id.tv_add, 3) gives 4, as in
        // buysEntriesWithCoins.
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    /** The dialog's title and content, then taps its "是". */
    private static String answerYes() {
        // The latest dialog is the one the last tap opened; joining title and content with "/"
        // lets one assertion check both.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = ((TextView) dialog.findViewById(R.id.tv_title)).getText() + "/"
                + ((TextView) dialog.findViewById(R.id.tv_content)).getText();
        // Checking the label first makes sure the click goes to the confirm button.
        assertEquals("是", ((TextView) dialog.findViewById(R.id.tv_ok)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        return shown;
    }

    /** The card's page with its rules, and its free entry: booked, counted, and the list reloads. */
    @Test
    public void freeEntryFromTheDetailPage() {
        AppDriver.login(server, "1001");
        ActivityController<LotteryTicketActivity> list = startList();
        // Card 0 is lottery 15001, whose free entry user 1001 has not used yet.
        LotteryDetailActivity detail = openDetail(list, 0);

        assertEquals("2000元购物卡", shown(detail, R.id.tv_title));
        assertEquals("每张券100金币，开奖抽出一位幸运用户", shown(detail, R.id.tv_desc));
        assertEquals("已有35张券参与", shown(detail, R.id.tv_tickets));
        assertEquals("我的券 0 张", shown(detail, R.id.tv_my_tickets));
        assertEquals("免费抽奖", shown(detail, R.id.tv_draw_button));
        assertEquals("1", shown(detail, R.id.tv_numbers));
        RecyclerView rules = detail.findViewById(R.id.rv_rules);
        assertEquals(3, rules.getAdapter().getItemCount());

        // No dialog is answered for the free entry; the booking arrives asynchronously, so the
        // test waits on the shown count before checking the toast and the server.
        detail.findViewById(R.id.tv_draw_button).performClick();
        AppDriver.waitUntil(() -> "我的券 1 张".equals(shown(detail, R.id.tv_my_tickets)));
        assertEquals("参与成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已有36张券参与", shown(detail, R.id.tv_tickets));
        // Once the free entry is used the button turns to the paid label, and the count rises from
        // 35 to 36.
        assertEquals("参与抽奖", shown(detail, R.id.tv_draw_button));
        assertTrue(StandInServer.has(lottery(server, "15001"), "freeUsedBy", "1001"));
        // A free entry spends no coins, so the page must not post the balance-change request that
        // paid entries do.
        assertFalse(events.contains("TYPE_BEAN_NUM_CHANGE_REQUEST"));
        // The list behind loaded the server's counts again.
        LotteryTicketActivity shown = back(detail, list);
        // The card shows the server's new count only after the list reloads, hence the wait.
        AppDriver.waitUntil(() -> "已有36张券参与".equals(text(card(shown, 0), R.id.tv_tickets)));
        assertEquals("参与抽奖", text(card(shown, 0), R.id.tv_lottery_button));
    }

    /** Paid entries: the count steps from 1, the cost is confirmed, and the server takes the coins. */
    @Test
    public void buysEntriesWithCoins() {
        AppDriver.login(server, "1001");
        ActivityController<LotteryTicketActivity> list = startList();
        // Card 1 is lottery 15002, where this user already holds 3 tickets and 12 are entered in
        // all.
        LotteryDetailActivity detail = openDetail(list, 1);
        assertEquals("我的券 3 张", shown(detail, R.id.tv_my_tickets));
        // The count starts at 1, its floor, so reduce stays disabled until add raises it.
        assertFalse(detail.findViewById(R.id.tv_reduce).isEnabled());

        // 1 + 3 = 4, then one reduce gives 3; the 900 coins in the dialog are 3 entries at 300
        // each.
        tap(detail, R.id.tv_add, 3);
        assertTrue(detail.findViewById(R.id.tv_reduce).isEnabled());
        tap(detail, R.id.tv_reduce, 1);
        assertEquals("3", shown(detail, R.id.tv_numbers));
        detail.findViewById(R.id.tv_draw_button).performClick();
        assertEquals("将消耗900金币/参与后不可撤销", answerYes());

        // Tickets go from 3 to 6 and the total from 12 to 15, while the server balance falls by
        // 900 to 300.
        AppDriver.waitUntil(() -> "我的券 6 张".equals(shown(detail, R.id.tv_my_tickets)));
        assertEquals("参与成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已有15张券参与", shown(detail, R.id.tv_tickets));
        assertEquals("300", server.user("1001").get("beannum").getAsString());
        JsonObject lottery = lottery(server, "15002");
        assertEquals(6, lottery.getAsJsonObject("entries").get("1001").getAsInt());
        assertEquals(15, lottery.get("totals").getAsInt());
        // Paying posts the balance-change request, which the next test relies on for home to
        // reload the balance.
        assertTrue(events.contains("TYPE_BEAN_NUM_CHANGE_REQUEST"));
        LotteryTicketActivity shown = back(detail, list);
        AppDriver.waitUntil(() -> "已有15张券参与".equals(text(card(shown, 1), R.id.tv_tickets)));
    }

    /** After paid entries home loads the server's balance again, so more than is left is not offered. */
    @Test
    public void theBalanceIsLoadedAgainAfterPaidEntries() {
        AppDriver.login(server, "1001");
        // Home is launched so it is running to answer the balance-change request.
        AppDriver.launchHome();
        LotteryDetailActivity detail = openDetail(startList(), 1);
        // 1 + 1 = 2 entries at 300 each gives the 600 coins in the dialog.
        tap(detail, R.id.tv_add, 1);
        detail.findViewById(R.id.tv_draw_button).performClick();
        assertEquals("将消耗600金币/参与后不可撤销", answerYes());
        // The test waits for home's reply event; the stored user info then holds 1200 − 600 = 600.
        AppDriver.waitUntil(() -> events.contains("TYPE_BEAN_NUM_CHANGE"));
        assertEquals("600", Preferences.getUserInfo().getBeannum());

        // The count stays at 2 after buying, so one more add gives 3 entries for 900 coins, more
        // than the 600 stored, and the page offers to earn coins instead of the cost dialog.
        tap(detail, R.id.tv_add, 1);
        assertEquals("3", shown(detail, R.id.tv_numbers));
        detail.findViewById(R.id.tv_draw_button).performClick();
        assertEquals("金币不足/是否去赚金币？", answerYes());
    }

    /**
     * The server refuses what the app thought it could pay; the count stops at 999, and too few
     * coins asks to go earn them, "是" opening home's task page.
     */
    @Test
    public void tooFewCoins() {
        AppDriver.login(server, "1001");
        LotteryDetailActivity detail = openDetail(startList(), 1);

        // The app's balance says 1200; the server's is 100 now (spent elsewhere).
        server.user("1001").addProperty("beannum", "100");
        // The app still counts on 1200, so 300 passes locally and the cost dialog opens; only the
        // server refuses.
        detail.findViewById(R.id.tv_draw_button).performClick();
        assertEquals("将消耗300金币/参与后不可撤销", answerYes());
        AppDriver.waitUntil(() -> "参与失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal nothing changed: still 3 tickets, server balance 100 and total 12.
        assertEquals("我的券 3 张", shown(detail, R.id.tv_my_tickets));
        assertEquals("100", server.user("1001").get("beannum").getAsString());
        assertEquals(12, lottery(server, "15002").get("totals").getAsInt());

        // From 1, 1000 adds would reach 1001, but the count stops at 999 and add is disabled
        // there.
        tap(detail, R.id.tv_add, 1000);
        assertEquals("999", shown(detail, R.id.tv_numbers));
        assertFalse(detail.findViewById(R.id.tv_add).isEnabled());
        // 999 × 300 = 299700 coins is more than the balance, so the not-enough dialog opens, and
        // its "是" starts home with HOME_TYPE_PAGE set to tag_task.
        detail.findViewById(R.id.tv_draw_button).performClick();
        assertEquals("金币不足/是否去赚金币？", answerYes());
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeNewActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("tag_task", home.getStringExtra("HOME_TYPE_PAGE"));
    }

    /** A countdown that ends on the page says so, asks the list to reload and closes the page. */
    @Test
    public void endedCountdownClosesThePage() {
        AppDriver.login(server, "1001");
        // endAt is a wall-clock time in milliseconds, set before the list loads so the page opens
        // with two minutes left.
        lottery(server, "15001").addProperty("endAt", System.currentTimeMillis() + 120_000);
        LotteryDetailActivity detail = openDetail(startList(), 0);
        assertFalse(detail.isFinishing());

        // Advancing by the same 120 000 ms brings the countdown to zero.
        AppDriver.advance(120_000);
        assertTrue(detail.isFinishing());
        assertEquals("本期抽奖已结束", ShadowToast.getTextOfLatestToast());
        // The reload request is checked through the recorded event types, since the list is not
        // shown again in this test.
        assertTrue(events.contains("REFRESH_LOTTERY_TICKET_LIST"));
    }
}
