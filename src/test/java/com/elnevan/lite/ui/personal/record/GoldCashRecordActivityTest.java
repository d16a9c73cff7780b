/*
 * Checks the coin record list opened from the wallet's "more" entry. It pages through a seeded
 * user's records and shows the empty text for a user who has none. Each test starts its own
 * server, and open logs in before building the wallet.
 */
package com.elnevan.lite.ui.personal.record;

import static org.junit.Assert.assertEquals;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnevan.lite.R;
import com.elnevan.lite.adapter.GoldCashRecordAdapter;
import com.elnevan.lite.bean.GoldCashRecordBean;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.personal.wallet.MyWalletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoldCashRecordActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    /** The coin records page as the wallet's "more" opens it. */
    private GoldCashRecordActivity open(String userId) {
        // The login must come before the wallet is built, since a wallet with no stored user
        // finishes and opens login instead.
        AppDriver.login(server, userId);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        wallet.findViewById(R.id.tvMore).performClick();
        return AppDriver.follow(wallet);
    }

    @Test
    public void coinRecordsComeInPagesNewestFirst() {
        GoldCashRecordActivity page = open("1001");
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The first page holds 10 records, newest first, so the top record is "发布内容" with "+50".
        AppDriver.waitUntil(() -> ((GoldCashRecordAdapter) list.getAdapter()).getData().size() == 10);
        List<GoldCashRecordBean> records = ((GoldCashRecordAdapter) list.getAdapter()).getData();
        assertEquals("发布内容", records.get(0).getTitle());
        assertEquals("+50", records.get(0).getNum());
        // Scrolling to position 10, the first slot past the page, loads the second page: 10 plus 2
        // makes 12.
        list.scrollToPosition(10);
        AppDriver.waitUntil(() -> ((GoldCashRecordAdapter) list.getAdapter()).getData().size() == 12);
        list.scrollToPosition(12);
        // An empty page ends the paging: the load-more row goes.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 12);
        List<GoldCashRecordBean> all = ((GoldCashRecordAdapter) list.getAdapter()).getData();
        assertEquals("签到奖励", all.get(11).getTitle());
        // The oldest record comes last, with its time in "yyyy-MM-dd HH:mm" form.
        assertEquals("2025-11-13 20:13", all.get(11).getTime());
        assertEquals(View.GONE, page.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void noCoinRecordsShowTheEmptyText() {
        // User 1004 has no coin records, so the list stays empty and the empty text shows.
        GoldCashRecordActivity page = open("1004");
        AppDriver.waitUntil(() -> page.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals(0, ((GoldCashRecordAdapter) ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter()).getData().size());
    }
}
