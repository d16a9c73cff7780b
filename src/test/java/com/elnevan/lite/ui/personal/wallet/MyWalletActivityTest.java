/*
 * Checks the wallet reached from the user's own personal center: the totals, the recent coin
 * records, the rank notice and its coloured span, the task list, and the intents its entries
 * start. It also checks that the wallet reloads when the user returns to it and opens login when
 * nobody is logged in. openWallet keeps the ActivityController in a field so a test can replay the
 * lifecycle later. The server field and the start and next helpers are inherited from
 * PersonalCenterTestBase.
 */
package com.elnevan.lite.ui.personal.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.base.CommonWebviewActivity;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.elnevan.lite.ui.lottery.LotteryTicketActivity;
import com.elnevan.lite.ui.personal.center.PersonalCenterActivity;
import com.elnevan.lite.ui.personal.center.PersonalCenterTestBase;
import com.elnevan.lite.ui.personal.record.GoldCashRecordActivity;
import com.elnevan.lite.ui.personal.withdrawal.WithdrawalActivity;
import com.elnevan.lite.utils.Preferences;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest extends PersonalCenterTestBase {
    /**
     * Set by openWallet and used only to send the wallet through pause and resume.
     */
    private ActivityController<MyWalletActivity> controller;

    /** The user's own personal center, as jumpToPersonalCenter opens it, and its cash row tapped. */
    private MyWalletActivity openWallet(String userId) {
        UserInfo user = AppDriver.login(server, userId);
        PersonalCenterActivity center = start(PersonalCenterActivity.class, new Intent().putExtra("USER_INFO", user));
        center.findViewById(R.id.rl_cash).performClick();
        // The wallet is built from the intent the center started, then the test waits for a gold
        // value as the sign the first load is done.
        controller = Robolectric.buildActivity(MyWalletActivity.class, next(center)).setup();
        MyWalletActivity wallet = controller.get();
        AppDriver.waitUntil(() -> text(wallet, R.id.tvGold).length() > 0);
        return wallet;
    }

    private static String text(MyWalletActivity wallet, int id) {
        return ((TextView) wallet.findViewById(id)).getText().toString();
    }

    /**
     * Reads the given view id from each laid-out child of the list.
     */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return rows;
    }

    @Test
    public void walletShowsTotalsRecordsRankAndTasks() {
        MyWalletActivity wallet = openWallet("1001");
        assertEquals("1200", text(wallet, R.id.tvGold));
        assertEquals("25.80", text(wallet, R.id.tvCash));
        assertEquals("每天凌晨按 10000 金币≈1 元自动兑换成现金", text(wallet, R.id.tvExchange));
        RecyclerView records = wallet.findViewById(R.id.recycleView);
        // User 1001 has five recent coin records, and the second one is a spend of "-100".
        assertEquals(5, records.getAdapter().getItemCount());
        assertEquals("发布内容", rows(records, R.id.tvName).get(0));
        assertEquals("-100", rows(records, R.id.tvNum).get(1));
        assertEquals(View.GONE, wallet.findViewById(R.id.tvNoData).getVisibility());
        // The rank notice: three parts from the server, the middle one (the place) coloured.
        Spanned notice = (Spanned) ((TextView) wallet.findViewById(R.id.tvNotice)).getText();
        assertEquals("你的金币排名第1名，继续加油", notice.toString());
        // The notice is Spanned, and its ClickableSpan covers only the place "1".
        ClickableSpan span = notice.getSpans(0, notice.length(), ClickableSpan.class)[0];
        assertEquals("1", notice.subSequence(notice.getSpanStart(span), notice.getSpanEnd(span)).toString());
        TextPaint paint = new TextPaint();
        // updateDrawState on a fresh TextPaint shows the colour the span paints, which is compared
        // with color_4297FD.
        span.updateDrawState(paint);
        assertEquals(wallet.getResources().getColor(R.color.color_4297FD), paint.getColor());
        RecyclerView tasks = wallet.findViewById(R.id.recycleViewGame);
        // There are four tasks, and the second is the scratch card "刮刮乐".
        assertEquals(4, tasks.getAdapter().getItemCount());
        assertEquals("刮刮乐", rows(tasks, R.id.tvName).get(1));
        assertEquals("刮开赢金币", rows(tasks, R.id.tvDes).get(1));
    }

    @Test
    public void noCoinRecordsShowTheEmptyTextAndReturningReloads() {
        MyWalletActivity wallet = openWallet("1004");
        TextView noData = wallet.findViewById(R.id.tvNoData);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals("还没有获得金币 快去赚金币吧～", noData.getText().toString());
        // User 1004 has no cash and sits fifth in the ranking.
        assertEquals("0.00", text(wallet, R.id.tvCash));
        assertEquals("你的金币排名第5名，继续加油", text(wallet, R.id.tvNotice));

        // Coins earned elsewhere show when the user comes back to the wallet.
        JsonObject record = new JsonObject();
        record.addProperty("userId", "1004");
        record.addProperty("title", "签到奖励");
        record.addProperty("num", 20);
        record.addProperty("time", System.currentTimeMillis());
        // The record and the new balance of "20" are added together while holding server.db.
        synchronized (server.db) {
            server.table("coinRecords").add(record);
            server.user("1004").addProperty("beannum", "20");
        }
        // Replays leaving the wallet and coming back. On return the wallet reloads: gold reads
        // "20", the empty text hides, and the list holds one record.
        controller.pause().stop().restart().start().resume();
        AppDriver.waitUntil(() -> text(wallet, R.id.tvGold).equals("20"));
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(1, ((RecyclerView) wallet.findViewById(R.id.recycleView)).getAdapter().getItemCount());
    }

    @Test
    public void loggedOutTheWalletOpensLogin() {
        // With the stored user cleared, the wallet finishes during setup and starts
        // LoginSignUpActivity.
        Preferences.clearUserInfo();
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        assertTrue(wallet.isFinishing());
        assertEquals(LoginSignUpActivity.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tasksAndEntriesOpenTheirTargets() {
        MyWalletActivity wallet = openWallet("1001");
        RecyclerView tasks = wallet.findViewById(R.id.recycleViewGame);
        // Tasks are tapped by position: 0 opens the lottery, and 2 opens a web page at server.base
        // plus "h5/game.html?game=team".
        tasks.getChildAt(0).performClick();
        assertEquals(LotteryTicketActivity.class.getName(), next(wallet).getComponent().getClassName());
        tasks.getChildAt(2).performClick();
        Intent web = next(wallet);
        assertEquals(CommonWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.base + "h5/game.html?game=team", web.getStringExtra("WEB_URL"));

        wallet.findViewById(R.id.tvRanking).performClick();
        Intent ranking = next(wallet);
        assertEquals(CommonWebviewActivity.class.getName(), ranking.getComponent().getClassName());
        // The ranking page gets "h5/ranking.html" with the stored token appended and "金币排行榜" as
        // its title.
        assertEquals("h5/ranking.html?token=" + Preferences.getUserInfo().getToken(), ranking.getStringExtra("WEB_URL"));
        assertEquals("金币排行榜", ranking.getStringExtra("WEB_TITLE"));

        wallet.findViewById(R.id.tvGo).performClick();
        Intent taskPage = next(wallet);
        assertEquals(HomeNewActivity.class.getName(), taskPage.getComponent().getClassName());
        // tvGo opens the home screen with HOME_TYPE_PAGE set to "tag_task".
        assertEquals("tag_task", taskPage.getStringExtra("HOME_TYPE_PAGE"));

        wallet.findViewById(R.id.tvMore).performClick();
        // "More" opens the coin record list, and the withdraw entry opens WithdrawalActivity.
        assertEquals(GoldCashRecordActivity.class.getName(), next(wallet).getComponent().getClassName());
        wallet.findViewById(R.id.tvWithdrawCash).performClick();
        assertEquals(WithdrawalActivity.class.getName(), next(wallet).getComponent().getClassName());
    }
}
