/*
 * Checks the following and fans lists that open from a user's personal center, with the users
 * seeded on the server started for each test. A list is opened by tapping a header entry on a
 * PersonalCenterActivity and starting the intent it fires; the test then waits for the
 * RecyclerView to fill before reading rows. Assertions cover both the screen and the server's user
 * records. Follow taps change the row label at once but reach the server later, so the test waits
 * on the server record. The server field and the open, click, start, next and row helpers are
 * inherited from PersonalCenterTestBase.
 */
package com.elnevan.lite.ui.personal.center.followfans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FollowUserAdapter;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.personal.center.PersonalCenterActivity;
import com.elnevan.lite.ui.personal.center.PersonalCenterTestBase;
import com.elnevan.lite.ui.search.all.SearchAllActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowFansActivityTest extends PersonalCenterTestBase {

    /** The list the header entry opens (ll_attention or ll_fans), its first page shown. */
    private FollowFansActivity openList(String userId, int entry) {
        PersonalCenterActivity page = open(userId);
        click(page.findViewById(entry));
        FollowFansActivity list = start(FollowFansActivity.class, next(page));
        AppDriver.waitUntil(() -> list(list).getAdapter().getItemCount() > 0);
        return list;
    }

    private static RecyclerView list(FollowFansActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.tvFollow)).getText().toString();
    }

    @Test
    public void followingRowsFollowAndUnfollowAndOpenTheUser() {
        AppDriver.login(server, "1001");
        PersonalCenterActivity page = open("1001");
        TextView following = page.findViewById(R.id.tv_attention_count);
        // The test waits for the count of 2 before tapping, so the later drop to 1 is known to
        // come from the unfollow and not from the first load.
        AppDriver.waitUntil(() -> "2".equals(following.getText().toString()));
        click(page.findViewById(R.id.ll_attention));
        FollowFansActivity activity = start(FollowFansActivity.class, next(page));
        AppDriver.waitUntil(() -> list(activity).getAdapter().getItemCount() > 0);
        assertEquals("我的关注", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView list = list(activity);
        View each = row(list, 0);
        View one = row(list, 1);
        assertEquals("阿布", ((TextView) each.findViewById(R.id.tvName)).getText().toString());
        // Row 0 is a mutual follow and row 1 a one-way follow, so the two rows carry different
        // labels.
        assertEquals("相互关注", label(each));
        assertEquals("已关注", label(one));

        // Tapping row 1's button unfollows user 1003. The label flips within the same click, while
        // the server's following set only loses 1003 once the request completes.
        click(one.findViewById(R.id.tvFollow));
        assertEquals("关注", label(row(list, 1)));
        AppDriver.waitUntil(() -> !StandInServer.has(server.user("1001"), "following", "1003"));
        // The page under the list hears of it and reloads its counts.
        AppDriver.waitUntil(() -> "1".equals(following.getText().toString()));
        // A second tap follows 1003 again, and the label and the server record both return to
        // their first state.
        click(row(list, 1).findViewById(R.id.tvFollow));
        assertEquals("已关注", label(row(list, 1)));
        AppDriver.waitUntil(() -> StandInServer.has(server.user("1001"), "following", "1003"));

        // Tapping the row itself, not its button, opens that user's personal center with a
        // UserInfo extra whose id is 1003.
        click(row(list, 1));
        Intent user = next(activity);
        assertEquals(PersonalCenterActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("1003", ((UserInfo) user.getSerializableExtra("USER_INFO")).getId());
        click(activity.findViewById(R.id.img_search));
        assertEquals(SearchAllActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void fansArePagedAndTheOwnRowHasNoButton() {
        AppDriver.login(server, "1001");
        // Making 1001 follow 1004 puts the logged-in user among 1004's fans, so with the 24 copies
        // below there are 25 fans.
        StandInServer.set(server.user("1001"), "following", "1004", true);
        for (int i = 1; i <= 24; i++) {
            // deepCopy gives each fan its own JsonObject, so setting id and nickname leaves user
            // 1005 unchanged. The ids run from 12201 to 12224.
            JsonObject fan = server.user("1005").deepCopy();
            fan.addProperty("id", String.valueOf(12200 + i));
            fan.addProperty("nickname", "粉丝" + i);
            StandInServer.set(fan, "following", "1004", true);
            server.table("users").add(fan);
        }
        FollowFansActivity activity = openList("1004", R.id.ll_fans);
        assertEquals("ta的粉丝", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView list = list(activity);
        // Row 0 is expected to be the logged-in user's own row, and that row hides its follow
        // button.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tvFollow).getVisibility());
        FollowUserAdapter adapter = (FollowUserAdapter) list.getAdapter();
        // The first page holds 20 of the 25 fans. Reaching row 20, just past that page, loads the
        // second page and brings the data to 25, which is 20 plus 5.
        assertEquals(20, adapter.getData().size());
        row(list, 20);
        AppDriver.waitUntil(() -> adapter.getData().size() == 25);
        assertEquals("粉丝24", ((TextView) row(list, 24).findViewById(R.id.tvName)).getText().toString());
        // 1001 does not follow the generated fans, so their rows offer "关注".
        assertEquals("关注", label(row(list, 24)));
        // The next page is empty: the load-more row goes.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void anEmptyListSaysSo() {
        // Nobody logs in here, so 1004's list is read as another user's: the title uses the "ta的"
        // form, and the empty text replaces the rows.
        PersonalCenterActivity page = open("1004");
        click(page.findViewById(R.id.ll_attention));
        FollowFansActivity activity = start(FollowFansActivity.class, next(page));
        AppDriver.waitUntil(() -> AppDriver.texts(activity).contains("还没有关注任何人"));
        assertFalse(AppDriver.texts(activity).contains("我的关注"));
        assertTrue(AppDriver.texts(activity).contains("ta的关注"));
    }
}
