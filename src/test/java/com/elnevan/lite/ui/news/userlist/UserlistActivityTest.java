/*
 * Robolectric tests for the list of users tied to a message, started from home with MESSAGE_ID and
 * loaded in pages from a StandInServer with each user's follow state. A row's follow button
 * follows or unfollows for the logged-in user, or opens login when no one is logged in, and a row
 * tap opens that user's personal page. The helper open starts the page and follow reads a row's
 * follow label; setUp starts the server and tearDown stops it.
 */
package com.elnevan.lite.ui.news.userlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elnevan.lite.ui.detail.DetailDriver.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.elnevan.lite.ui.personal.center.PersonalCenterActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The users of a message. Nothing in the tree opens UserlistActivity; it is
 * started as its opener would, with the message's id in MESSAGE_ID.
 */
@RunWith(RobolectricTestRunner.class)
public class UserlistActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    private static UserlistActivity open(HomeNewActivity home, String messageId) {
        // The message id travels only in the MESSAGE_ID extra; the second test passes null to
        // check the page closes without one.
        home.startActivity(new Intent(home, UserlistActivity.class).putExtra("MESSAGE_ID", messageId));
        return AppDriver.follow(home);
    }

    private static String follow(View row) {
        // The label reads 相互关注, 已关注 or 关注 depending on the follow state.
        return ((TextView) row.findViewById(R.id.tvFollow)).getText().toString();
    }

    @Test
    public void theMessagesUsersComePagedWithTheirFollowStateToFollowAndOpen() {
        JsonObject message = StandInServer.find(server.table("messages"), "id", "17001");
        // Adds 20 users, ids 17101 to 17120 named 读者1 to 读者20, after the message's own users so
        // the list needs a second page.
        for (int i = 1; i <= 20; i++) {
            // deepCopy gives each new user its own object, so setting its id and nickname leaves
            // user 1005's record unchanged.
            JsonObject user = server.user("1005").deepCopy();
            user.addProperty("id", String.valueOf(17100 + i));
            user.addProperty("nickname", "读者" + i);
            server.table("users").add(user);
            message.getAsJsonArray("userIds").add(new JsonPrimitive(user.get("id").getAsString()));
        }
        AppDriver.login(server, "1001");
        UserlistActivity list = open(AppDriver.launchHome(), "17001");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        BaseQuickAdapter<UserInfo, ?> adapter = (BaseQuickAdapter<UserInfo, ?>) rows.getAdapter();
        // The first page holds 20 of the 24 users.
        AppDriver.waitUntil(() -> adapter.getData().size() == 20);
        assertTrue(AppDriver.texts(list).contains("用户列表"));
        // The message's own users come first, and rows 0 to 2 show the three follow states as seen
        // by user 1001.
        assertEquals("阿布", adapter.getData().get(0).getNickname());
        assertEquals("相互关注", follow(row(rows, 0)));
        assertEquals("已关注", follow(row(rows, 1)));
        assertEquals("关注", follow(row(rows, 2)));

        // The end of the list asks for the next page.
        row(rows, 20);
        // 24 = the message's 4 own users + the 20 added, so the last added, 读者20, sits at index
        // 23.
        AppDriver.waitUntil(() -> adapter.getData().size() == 24);
        assertEquals("读者20", adapter.getData().get(23).getNickname());

        // The label changes at once on tap, before the server records 1004 in following, so the
        // server is waited on separately.
        row(rows, 2).findViewById(R.id.tvFollow).performClick();
        assertEquals("已关注", follow(row(rows, 2)));
        AppDriver.waitUntil(() -> StandInServer.has(server.user("1001"), "following", "1004"));
        // Row 0 was a mutual follow; tapping it unfollows user 1002 and the label goes back to 关注.
        row(rows, 0).findViewById(R.id.tvFollow).performClick();
        assertEquals("关注", follow(row(rows, 0)));
        AppDriver.waitUntil(() -> !StandInServer.has(server.user("1001"), "following", "1002"));

        // Row 3 is user 1005, and the tap passes its UserInfo as USER_INFO.
        row(rows, 3).performClick();
        Intent user = shadowOf(list).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("1005", ((UserInfo) user.getSerializableExtra("USER_INFO")).getId());
    }

    @Test
    public void withoutAMessageItClosesAndLoggedOutAFollowAsksToLogIn() {
        HomeNewActivity home = AppDriver.launchHome();
        // Without a message id the page finishes straight away.
        assertTrue(open(home, null).isFinishing());

        UserlistActivity list = open(home, "17001");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Only the message's 4 own users exist here, since this test adds none.
        AppDriver.waitUntil(() -> rows.getAdapter().getItemCount() >= 4);
        // No one is logged in, so the row shows 关注.
        assertEquals("关注", follow(row(rows, 0)));
        // Logged out, the follow tap opens login instead and leaves the label as it was.
        row(rows, 0).findViewById(R.id.tvFollow).performClick();
        assertEquals(LoginSignUpActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("关注", follow(row(rows, 0)));
    }
}
