/*
 * Drives the invited-friends screen through Robolectric against a StandInServer that each test
 * starts and stops. openFriends logs a user in, opens the invitation web page, calls its
 * windowInvitationList bridge call and follows the screen it starts. It then waits until the
 * recycler has laid out at least one row, after which list, row and text read the rows. The tests
 * check row order and texts, follow toggles reaching the server, taps opening the personal center,
 * the empty view, paging on scroll, and a pull-down restarting from the first page.
 */
package com.elnevan.lite.ui.invitefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FriendsAdapter;
import com.elnevan.lite.bean.FriendsBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.base.CommonWebviewActivity;
import com.elnevan.lite.ui.base.CommonWebviewActivityTest;
import com.elnevan.lite.ui.detail.DetailDriver;
import com.elnevan.lite.ui.personal.center.PersonalCenterActivity;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The friends the user invited, opened from the invitation page's bridge call windowInvitationList. */
@RunWith(RobolectricTestRunner.class)
public class InvitedFriendsActivityTest {
    /**
     * Created in setUp and stopped in tearDown, so each test reads and changes its own server
     * tables; the paging test adds rows to them.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    /** Logs the user in, opens the invitation page and taps its friends button. */
    private InvitedFriendsActivity openFriends(String userId) {
        UserInfo user = AppDriver.login(server, userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebviewActivity.class)
                .putExtra("WEB_URL", "h5/invitation.html?token=" + user.getToken()).putExtra("WEB_TITLE", "邀请好友");
        // setup() runs the page through create, start and resume, so its script bridge exists
        // before windowInvitationList is called on it.
        CommonWebviewActivity web = Robolectric.buildActivity(CommonWebviewActivity.class, intent).setup().get();
        // When no other screen runs, the page starts home beneath itself; that start is left unfollowed.
        shadowOf(web).getNextStartedActivity();
        CommonWebviewActivityTest.js(web).windowInvitationList();
        // The bridge call starts the friends screen from the web page; follow hands back that
        // started screen.
        InvitedFriendsActivity friends = AppDriver.follow(web);
        // Rows arrive after a server answer, so both a finished layout and a non-empty adapter are
        // required before row(…, 0) can find a child view. With no friends this never holds, which
        // is why the empty case builds the screen directly instead.
        AppDriver.waitUntil(() -> !friends.findViewById(R.id.friends_recycler).isLayoutRequested()
                && ((RecyclerView) friends.findViewById(R.id.friends_recycler)).getAdapter().getItemCount() > 0);
        return friends;
    }

    private static RecyclerView list(InvitedFriendsActivity friends) {
        return friends.findViewById(R.id.friends_recycler);
    }

    private static View row(InvitedFriendsActivity friends, int position) {
        // Positions are 0-based adapter positions, while the order numbers shown on the rows start
        // at 1.
        return DetailDriver.row(list(friends), position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void friendsAreRankedByTheCoinsTheyBroughtWithTheFollowStateBothWays() {
        InvitedFriendsActivity friends = openFriends("1001");
        assertTrue(AppDriver.texts(friends).contains("我邀请的好友"));
        // User 1001 has three invited friends in the server data, ranked by beans: 300 first, then
        // the two with 100.
        assertEquals(3, list(friends).getAdapter().getItemCount());
        // Each row is {order number, nickname, beans text, follow button text}; the three follow
        // texts cover following, mutual and not following.
        String[][] expected = {
                {"1", "段子手老王", "+300豆子", "已关注"},
                {"2", "阿布", "+100豆子", "相互关注"},
                {"3", "旅行的鱼", "+100豆子", "关注"}};
        for (int i = 0; i < expected.length; i++) {
            View row = row(friends, i);
            assertEquals(expected[i][0], text(row, R.id.tv_order_number));
            assertEquals(expected[i][1], text(row, R.id.tv_friend_nickname));
            assertEquals(expected[i][2], text(row, R.id.tv_beans));
            assertEquals(expected[i][3], text(row, R.id.tv_follow));
        }
    }

    @Test
    public void followAndUnfollowAFriendOnTheServerAndOpenTheirPage() {
        InvitedFriendsActivity friends = openFriends("1001");
        // The label changes right after the tap, before any wait, while the server's following
        // list for 1001 only gains 1005 later, hence the waitUntil.
        row(friends, 2).findViewById(R.id.tv_follow).performClick();
        assertEquals("已关注", text(row(friends, 2), R.id.tv_follow));
        AppDriver.waitUntil(() -> StandInServer.has(server.user("1001"), "following", "1005"));
        // Row 0 was followed; the tap unfollows, and 1003 must leave 1001's following list.
        row(friends, 0).findViewById(R.id.tv_follow).performClick();
        assertEquals("关注", text(row(friends, 0), R.id.tv_follow));
        AppDriver.waitUntil(() -> !StandInServer.has(server.user("1001"), "following", "1003"));

        // Both the avatar and the nickname open PersonalCenterActivity, with that row's friend as
        // the serializable USER_INFO extra; row 1 is user 1002.
        row(friends, 1).findViewById(R.id.iv_friend_icon).performClick();
        Intent intent = shadowOf(friends).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1002", ((UserInfo) intent.getSerializableExtra("USER_INFO")).getId());
        row(friends, 2).findViewById(R.id.tv_friend_nickname).performClick();
        assertEquals("旅行的鱼", ((UserInfo) shadowOf(friends).getNextStartedActivity()
                .getSerializableExtra("USER_INFO")).getNickname());
    }

    @Test
    public void noFriendsShowTheEmptyViewAndAFullPageLoadsTheNextOnScroll() {
        // User 1004 has invited nobody.
        AppDriver.login(server, "1004");
        InvitedFriendsActivity empty = Robolectric.buildActivity(InvitedFriendsActivity.class).setup().get();
        AppDriver.waitUntil(() -> empty.findViewById(R.id.tv_empty_notice) != null);
        assertTrue(empty.findViewById(R.id.tv_empty_notice).isShown());

        // 1002 invited 25 new users: 20 come first, the other 5 when the list is scrolled down.
        List<String> ids = new ArrayList<>();
        // Adds users 16001 to 16025 (i = 0 gives 16001, i = 24 gives 16025), all with num 50.
        // Because of the tie, the expected order is the insertion order kept in ids.
        for (int i = 0; i < 25; i++) {
            JsonObject user = new JsonObject();
            user.addProperty("id", String.valueOf(16001 + i));
            user.addProperty("nickname", "新朋友" + i);
            server.table("users").add(user);
            JsonObject invitation = new JsonObject();
            invitation.addProperty("inviterId", "1002");
            invitation.addProperty("userId", String.valueOf(16001 + i));
            invitation.addProperty("num", 50);
            server.table("invitations").add(invitation);
            ids.add(String.valueOf(16001 + i));
        }
        InvitedFriendsActivity friends = openFriends("1002");
        // A first page holds 20 rows; the remaining 5 come only once the list is scrolled to
        // position 20.
        assertEquals(20, ((FriendsAdapter) list(friends).getAdapter()).getData().size());
        list(friends).scrollToPosition(20);
        AppDriver.waitUntil(() -> ((FriendsAdapter) list(friends).getAdapter()).getData().size() == 25);
        list(friends).scrollToPosition(25);
        // The second page of 5 is shorter than 20, so the footer turns to its end text, and the
        // failure text must not appear.
        AppDriver.waitUntil(() -> AppDriver.texts(friends).contains("没有更多了"));
        List<String> shown = new ArrayList<>();
        for (FriendsBean.UsersBean friend : ((FriendsAdapter) list(friends).getAdapter()).getData()) {
            shown.add(friend.getId());
        }
        assertEquals(ids, shown);
        assertFalse(AppDriver.texts(friends).contains("加载失败，点击重试"));

        // Pulling down starts again from the first page, where a new friend who brought more ranks first.
        JsonObject invitation = new JsonObject();
        // With 500 beans, user 1004 outranks every friend with 50, so after the refresh it takes
        // position 0.
        invitation.addProperty("inviterId", "1002");
        invitation.addProperty("userId", "1004");
        invitation.addProperty("num", 500);
        server.table("invitations").add(invitation);
        ((SmartRefreshLayout) friends.findViewById(R.id.refreshLayout)).autoRefresh();
        AppDriver.waitUntil(() -> "1004".equals(((FriendsAdapter) list(friends).getAdapter()).getData().get(0).getId()));
        list(friends).scrollToPosition(20);
        // The new first page is 1004 plus 16001..16019 (20 rows). The next page is 16020..16025,
        // which gives 26 rows, with 16020 at position 20.
        AppDriver.waitUntil(() -> ((FriendsAdapter) list(friends).getAdapter()).getData().size() == 26);
        assertEquals("16020", ((FriendsAdapter) list(friends).getAdapter()).getData().get(20).getId());
    }
}
