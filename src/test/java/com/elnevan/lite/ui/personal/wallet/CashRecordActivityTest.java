/*
 * Checks the withdrawal records opened from the withdrawal page's title bar. The list mixes month
 * header rows, which are bare TextViews, with four-field record rows, and rows() flattens both
 * into strings for comparison. One test adds a record on the server and then pulls to refresh.
 */
package com.elnevan.lite.ui.personal.wallet;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.personal.withdrawal.WithdrawalActivity;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CashRecordActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    /** The cash records, from the title bar of the withdrawal page. */
    private CashRecordActivity open(String userId) {
        AppDriver.login(server, userId);
        WithdrawalActivity withdrawal = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        withdrawal.findViewById(R.id.tvCashRecord).performClick();
        CashRecordActivity records = AppDriver.follow(withdrawal);
        // Waiting for any child means the list has loaded. In the empty case that child is the
        // single empty-text row.
        AppDriver.waitUntil(() -> list(records).getChildCount() > 0);
        return records;
    }

    private static RecyclerView list(CashRecordActivity records) {
        return records.findViewById(R.id.rv_content);
    }

    /** Each row's texts joined by "|". */
    private static List<String> rows(CashRecordActivity records) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(records).getChildCount(); i++) {
            View row = list(records).getChildAt(i);
            // Header rows and the empty row are bare TextViews. Record rows become strings like
            // "提现到支付宝|12-01 22:40|-5.00|已到账".
            if (row instanceof TextView) {
                rows.add(((TextView) row).getText().toString());
            } else {
                rows.add(text(row, R.id.tvName) + "|" + text(row, R.id.tvTime) + "|" + text(row, R.id.tvNum) + "|"
                        + text(row, R.id.tvStatus));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsComeGroupedByMonthAndPullingReloadsThem() {
        CashRecordActivity records = open("1001");
        // Months come newest first, each here with one record.
        assertEquals(Arrays.asList("2025年12月", "提现到支付宝|12-01 22:40|-5.00|已到账",
                "2025年11月", "提现到微信|11-01 20:26|-10.00|已到账"), rows(records));

        JsonObject log = new JsonObject();
        log.addProperty("userId", "1001");
        log.addProperty("title", "提现到微信");
        log.addProperty("money", "20.00");
        log.addProperty("type", 1);
        log.addProperty("status", "审核中");
        // The time is in milliseconds, and the row shows it as "12-05 10:00". The money "20.00" is
        // shown as "-20.00".
        log.addProperty("time", 1764900000000L);
        // The table is changed while holding the server.db monitor.
        synchronized (server.db) {
            server.table("cashLogs").add(log);
        }
        SmartRefreshLayout refresh = records.findViewById(R.id.refreshLayout);
        // autoRefresh starts a pull-to-refresh as a user's pull would. The wait needs 5 children
        // (2 headers plus 3 records) and the refresh back at None, so nothing is read mid-refresh.
        refresh.autoRefresh();
        AppDriver.waitUntil(() -> list(records).getChildCount() == 5 && refresh.getState() == RefreshState.None);
        // The new record is the newest in December, so it sits at index 1, right under "2025年12月".
        assertEquals("提现到微信|12-05 10:00|-20.00|审核中", rows(records).get(1));
    }

    @Test
    public void noRecordsShowTheEmptyRow() {
        CashRecordActivity records = open("1004");
        assertEquals(Arrays.asList("还没有提现记录"), rows(records));
    }
}
