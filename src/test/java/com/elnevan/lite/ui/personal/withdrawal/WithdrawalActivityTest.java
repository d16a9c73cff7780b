/*
 * Drives the withdrawal page under Robolectric against a StandInServer that is started before each
 * test and stopped after it. Each test logs in a seeded user, waits for the amount grid and the
 * marquee to fill, then taps through amount, payment way and the confirm dialog. The assertions
 * check both the page (views, toasts, dialogs) and the server's own rows (user binding flags,
 * wallet balance, cash logs), so each test shows what a tap changes on both sides.
 * UMShareAPI.setTestProfile and OpenAuthTask.setTestAuthCode decide whether the WeChat and Alipay
 * sign-ins succeed, and tearDown resets both to null so the next test starts with them unset.
 */
package com.elnevan.lite.ui.personal.withdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.OpenAuthTask;
import com.elnevan.lite.R;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.utils.Preferences;
import com.sunfusheng.marqueeview.MarqueeView;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalActivityTest {
    /**
     * Created fresh in setUp; reads of its tables in this class take its db monitor, as balance()
     * does.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so a profile or auth code set mid-test
        // cannot make a later test's sign-in succeed.
        UMShareAPI.setTestProfile(null);
        OpenAuthTask.setTestAuthCode(null);
        AppDriver.stopServer(server);
    }

    /** The withdrawal page as the wallet's withdraw button opens it (no extras), loaded. */
    private WithdrawalActivity open(String userId) {
        // The login comes before buildActivity, so the page is created with the user already
        // signed in.
        AppDriver.login(server, userId);
        WithdrawalActivity page = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        // Both lists fill from server answers after setup returns; waiting for a child in each
        // means the rows and marquee items exist before a test reads or clicks them.
        AppDriver.waitUntil(() -> grid.getChildCount() > 0 && ((MarqueeView) page.findViewById(R.id.marqueeView)).getChildCount() > 0);
        return page;
    }

    private static String text(WithdrawalActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the laid-out row at that child index; in these tests index 1 puts 5 into tvCashNum
     * and index 3 stands for 20.
     */
    private static void pick(WithdrawalActivity page, int position) {
        ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(position).performClick();
    }

    /** Taps withdraw and waits for the confirm dialog (after any binding its stand-in gives). */
    private static Dialog withdraw(WithdrawalActivity page) {
        // Remembered before the tap so that the wait can tell a new dialog from one left over by
        // an earlier withdraw() call.
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.tvWithdraw).performClick();
        // Requiring tv_ok as well means the returned dialog is the confirm dialog with its
        // buttons, not some other dialog shown on the way.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The balance as the server stores it, for example "25.80" for user 1001 before any
     * withdrawal, read under the db monitor.
     */
    private String balance(String userId) {
        synchronized (server.db) {
            return StandInServer.find(server.table("wallets"), "userId", userId).get("money").getAsString();
        }
    }

    @Test
    public void amountsRulesAndMarqueeComeFromTheServer() {
        WithdrawalActivity page = open("1001");
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals("1元", ((TextView) grid.getChildAt(0).findViewById(R.id.tv)).getText().toString());
        assertEquals("最低提现", ((TextView) grid.getChildAt(0).findViewById(R.id.tvDes)).getText().toString());
        // The rules (the page's own tvDes; the grid's rows have one too).
        assertTrue(AppDriver.texts(page).contains("1. 提现前需绑定微信或支付宝；\n2. 每次提现不超过可提现余额；\n3. 申请后 1-3 个工作日到账。"));
        // User 1001's three summary figures: 25.80 that can be withdrawn, 15.00 already withdrawn,
        // in 2 withdrawals.
        assertEquals("可提现 ¥25.80", text(page, R.id.tvNum1));
        assertEquals("已提现 ¥15.00", text(page, R.id.tvNum2));
        assertEquals("提现 2 次", text(page, R.id.tvNum3));
        assertEquals(View.VISIBLE, page.findViewById(R.id.llAlipay).getVisibility());
        MarqueeView marquee = page.findViewById(R.id.marqueeView);
        assertEquals(3, marquee.getChildCount());
        assertEquals("阿布 成功提现 1.00 元", ((TextView) marquee.getChildAt(0)).getText().toString());

        // Nothing chosen, then an amount but no way: each says what is missing.
        page.findViewById(R.id.tvWithdraw).performClick();
        // The amount is checked before the way: with neither chosen, the first tap reports the
        // amount, and the way's message only appears after pick(page, 1).
        assertEquals("请选择提现金额", ShadowToast.getTextOfLatestToast());
        pick(page, 1);
        assertEquals("5", text(page, R.id.tvCashNum));
        page.findViewById(R.id.tvWithdraw).performClick();
        assertEquals("请选择提现方式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatIsBoundThenAWithdrawalIsBookedAndOneAboveTheBalanceRefused() {
        WithdrawalActivity page = open("1001");
        pick(page, 2);
        // WeChat is chosen while no profile is set, so the sign-in that the withdraw tap starts
        // ends cancelled.
        page.findViewById(R.id.llWechat).performClick();
        // The WeChat sign-in cancelled: nothing is bound.
        page.findViewById(R.id.tvWithdraw).performClick();
        // The cancel arrives asynchronously, hence the wait; afterwards the server still has
        // isBindWx 0.
        AppDriver.waitUntil(() -> "取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", server.user("1001").get("isBindWx").getAsString());

        // With a profile set, the same tap binds: the server stores isBindWx 1 and the screen_name
        // as wxname, and the local user in Preferences is updated before the confirm dialog opens.
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "wx-open-1001");
        profile.put("unionid", "wx-union-1001");
        profile.put("screen_name", "橙子");
        UMShareAPI.setTestProfile(profile);
        Dialog confirm = withdraw(page);
        assertEquals("1", server.user("1001").get("isBindWx").getAsString());
        assertEquals("橙子", server.user("1001").get("wxname").getAsString());
        assertEquals("1", Preferences.getUserInfo().getIsBindWx());
        assertEquals("确定提现到微信吗？", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        confirm.findViewById(R.id.tv_ok).performClick();
        AppDriver.waitUntil(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        // Row 2 books 10: 25.80 - 10 = 15.80 on the server. The chosen amount resets to 0.00, and
        // the summary refreshes only after a further answer, hence the wait on tvNum1.
        assertEquals("15.80", balance("1001"));
        assertEquals("0.00", text(page, R.id.tvCashNum));
        AppDriver.waitUntil(() -> text(page, R.id.tvNum1).equals("可提现 ¥15.80"));

        // 20 is above the 15.80 left: the server refuses and the page shows its message.
        pick(page, 3);
        Dialog again = withdraw(page);
        // Each withdraw opens a new dialog rather than showing the earlier one again.
        assertNotSame(confirm, again);
        again.findViewById(R.id.tv_ok).performClick();
        // The refusal text comes from the server, and the balance stays at 15.80.
        AppDriver.waitUntil(() -> "余额不足，当前可提现15.80元".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("15.80", balance("1001"));
    }

    @Test
    public void alipayIsBoundOnlyWithAnAuthCodeAndNoBooksNothing() {
        // User 1005 starts with 100.00 and no Alipay binding.
        WithdrawalActivity page = open("1005");
        pick(page, 0);
        page.findViewById(R.id.llAlipay).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        // The Alipay authorisation cancelled: no binding and no dialog.
        page.findViewById(R.id.tvWithdraw).performClick();
        // No auth code is set, so the authorisation ends cancelled; there is no event to wait for,
        // so a fixed 100 ms is run and then either no new dialog exists or it is not showing.
        AppDriver.advance(100);
        assertEquals("0", server.user("1005").get("isBindAli").getAsString());
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());

        OpenAuthTask.setTestAuthCode("ali-auth-1005");
        Dialog confirm = withdraw(page);
        assertEquals("1", server.user("1005").get("isBindAli").getAsString());
        assertEquals("1", Preferences.getUserInfo().getIsBindAli());
        assertEquals("确定提现到支付宝吗？", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        // Cancelling closes the dialog and books nothing: the balance stays at 100.00 and cashLogs
        // has no row for the user.
        confirm.findViewById(R.id.tv_cancel).performClick();
        AppDriver.advance(100);
        assertFalse(confirm.isShowing());
        assertEquals("100.00", balance("1005"));
        assertNull(StandInServer.find(server.table("cashLogs"), "userId", "1005"));
    }
}
