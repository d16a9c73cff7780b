/*
 * Tests the chain screens end to end on top of PersonalCenterTestBase, using its server field and
 * helpers such as open, tab, postRow, click and next. Most tests reach a chain the way a user
 * does: launch home, wait for the feed, find the post's row by id and tap it. They then read the
 * ChainsAdpter's data and rows through DetailDriver. Actions go through the widgets, and their
 * effect is checked both on screen and in the server's tables (posts, chainFloors).
 * AppDriver.waitUntil is used wherever a server reply must arrive first.
 */
package com.elnevan.lite.ui.chains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.adapter.ChainsAdpter;
import com.elnevan.lite.bean.ChainsBean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.chains.detail.ChainsDetailActivity;
import com.elnevan.lite.ui.chains.publish.PublishChainsActivity;
import com.elnevan.lite.ui.detail.DetailDriver;
import com.elnevan.lite.adapter.FeedListAdapter;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.home.fragment.home.HomeListFragment;
import com.elnevan.lite.ui.home.fragment.topic.TopicTab;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.elnevan.lite.ui.personal.center.PersonalCenterActivity;
import com.elnevan.lite.ui.personal.center.PersonalCenterTestBase;
import com.elnevan.lite.ui.personal.center.publish.PublishFragment;
import com.elnevan.lite.ui.topicdetail.TopicDetailActivity;
import com.elnevan.lite.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * Chains (接龙): reading a chain's floors, adding and liking floors, publishing a chain.
 * The base starts and stops the server and opens users' pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChainsTest extends PersonalCenterTestBase {
    /**
     * Holds the type of each bus event posted during a test, used to check that adding a floor or
     * publishing asks pages to refresh.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(BaseEvent event) {
        events.add(event.type);
    }

    @Before
    public void setUp() {
        // Registered per test and unregistered in tearDown, so events never reach a finished test
        // instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    // ---- the way the app goes ----

    /** Launches the app and taps the chain's row in the home feed's first tab. */
    private ChainsDetailActivity openFromFeed(String feedId) {
        HomeNewActivity home = AppDriver.launchHome();
        // The first tab's fragment and its view exist only after home's pager is set up, so this
        // wait must come before the cast below.
        AppDriver.waitUntil(() -> home.homeFragment.pagerAdapter != null
                && home.homeFragment.pagerAdapter.getCurrentFragment() != null
                && home.homeFragment.pagerAdapter.getCurrentFragment().getView() != null);
        HomeListFragment feed = (HomeListFragment) home.homeFragment.pagerAdapter.getCurrentFragment();
        FeedListAdapter adapter = feed.getFeedAdapter();
        // A one-element array is used because the lambda may only write into effectively final
        // locals. -1 means the post is not found yet.
        int[] position = {-1};
        AppDriver.waitUntil(() -> {
            // Scans again on each poll, since the feed fills in asynchronously. The loop stops at
            // the first matching row.
            for (int i = 0; i < adapter.getItemCount() && position[0] < 0; i++) {
                if (feedId.equals(adapter.getFeedItem(i).getId())) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        // DetailDriver.row scrolls the list so the row is laid out before it is read or tapped.
        View row = DetailDriver.row(feed.getView().findViewById(R.id.rv_feed_list), position[0]);
        assertEquals(server.post(feedId).get("title").getAsString(), text(row, R.id.tv_chains_title));
        row.performClick();
        // follow returns the activity the tap started. The wait then covers the first page of
        // floors arriving.
        ChainsDetailActivity chains = AppDriver.follow(home);
        AppDriver.waitUntil(() -> floors(chains).size() > 0);
        return chains;
    }

    private static RecyclerView list(Activity chains) {
        return chains.findViewById(R.id.recyclerView);
    }

    @SuppressWarnings("unchecked")
    private static List<ChainsBean.ChainsInfo> floors(Activity chains) {
        // Returns the adapter's own list. The like test compares references to tell that a refresh
        // has replaced it.
        return ((ChainsAdpter) list(chains).getAdapter()).getData();
    }

    /** The row at this position, scrolled into view. */
    private static View row(Activity chains, int position) {
        return DetailDriver.row(list(chains), position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Scrolls to the list's end until the closing row (type 1) has been added. */
    private static void readToTheEnd(Activity chains) {
        AppDriver.waitUntil(() -> {
            // Scrolling to the last row triggers load more. Each poll scrolls again until the last
            // item is the closing row with type 1.
            row(chains, list(chains).getAdapter().getItemCount() - 1);
            List<ChainsBean.ChainsInfo> floors = floors(chains);
            return floors.get(floors.size() - 1).getType() == 1;
        });
    }

    /** Types as the keyboard does: one character after another at the cursor. */
    private static void type(EditText edit, String text) {
        for (char c : text.toCharArray()) {
            // Inserting at the cursor one character at a time lets a length limit react at the
            // exact character that crosses it, as the 81st-character checks expect.
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
        }
    }

    private static String repeat(String s, int n) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < n; i++) {
            out.append(s);
        }
        return out.toString();
    }

    private static boolean keyboardShown() {
        return shadowOf((InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    private JsonObject floor(String id) {
        // Reads a floor straight from the server's chainFloors table by id, so like counts and
        // likers can be checked.
        return StandInServer.find(server.table("chainFloors"), "id", id);
    }

    // ---- reading a chain ----

    @Test
    public void aChainShowsItsFloorsPageByPageThenTheClosingRowThatOpensTheInput() {
        ChainsDetailActivity chains = openFromFeed("11001");
        assertEquals("接龙：天台上的三只猫", text(chains.getWindow().getDecorView(), R.id.tvTitle));
        // The first page holds 10 floors, and the first of them is the post's own body.
        assertEquals(10, floors(chains).size());
        View host = row(chains, 0);
        assertEquals("猫咪日记", text(host, R.id.tv_name));
        assertEquals("深夜，楼道里的声控灯突然自己亮了。", text(host, R.id.tv_content));
        assertTrue(host.findViewById(R.id.tvHost).isShown());
        // The first floor is the post's body, with the post's likes.
        assertEquals("8", text(host, R.id.tv_num));
        View second = row(chains, 1);
        assertFalse(second.findViewById(R.id.tvHost).isShown());
        assertEquals("2楼", text(second, R.id.tvLayer));
        assertEquals("阿布", text(second, R.id.tv_name));

        // Load more brings the second page (3 floors); the empty third page ends the list with the closing row.
        readToTheEnd(chains);
        // 10 floors from page one, plus 3 from page two, plus the closing row make 14 items. The
        // 13th floor is therefore at index 12.
        assertEquals(14, floors(chains).size());
        assertEquals("13楼", text(row(chains, 12), R.id.tvLayer));
        assertEquals("门口的鞋柜上，放着那把钥匙和一张猫爪印的纸条。", floors(chains).get(12).getContent());
        assertEquals(14, list(chains).getAdapter().getItemCount());

        // rlLast is the closing row's tap target. Tapping it focuses the input and shows the
        // keyboard.
        row(chains, 13).findViewById(R.id.rlLast).performClick();
        EditText input = chains.findViewById(R.id.et_input);
        assertTrue(input.hasFocus());
        assertTrue(keyboardShown());

        // Pulling to refresh starts again from the first page.
        ((SmartRefreshLayout) chains.findViewById(R.id.refreshLayout)).autoRefresh();
        // After the refresh only the first page is loaded again: 10 floors with no closing row,
        // starting with the post itself (id 11001).
        AppDriver.waitUntil(() -> floors(chains).size() == 10);
        assertEquals("11001", floors(chains).get(0).getId());
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAChainThatIsGoneShowsTheNetworkError() {
        ChainsDetailActivity chains = openFromFeed("11001");
        // The second page fails: the chain is briefly not one (category 0) on the server.
        JsonObject post = server.post("11001");
        // Category 0 on the post makes the server refuse the next page, and scrolling to index 10
        // asks for it.
        post.addProperty("category", 0);
        row(chains, 10);
        // The load-more footer then shows the retry text.
        AppDriver.waitUntil(() -> AppDriver.texts(chains).contains("加载失败，点击重试"));
        // Putting category 4 back lets the retry succeed when the failed row is tapped.
        post.addProperty("category", 4);
        row(chains, 10).performClick();
        readToTheEnd(chains);
        List<String> ids = new ArrayList<>();
        for (ChainsBean.ChainsInfo info : floors(chains).subList(0, 13)) {
            ids.add(info.getId());
        }
        // 13 distinct ids among 13 floors show the retried page was added only once, not doubled.
        assertEquals(13, new java.util.HashSet<>(ids).size());
        assertEquals("11113", ids.get(12));

        // A list row opens a chain by title and id alone (the personal center's source feed bean).
        FeedListBean gone = new FeedListBean();
        gone.setTitle("接龙：已删除");
        gone.setId("11999");
        PageJumpIn.jumpToSourceFeed(chains, gone);
        ChainsDetailActivity missing = AppDriver.follow(chains);
        // The first page fails, so the network error toast shows. The title still comes from the
        // bean, and the list stays empty.
        AppDriver.waitUntil(() -> chains.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("接龙：已删除", text(missing.getWindow().getDecorView(), R.id.tvTitle));
        assertTrue(floors(missing).isEmpty());
    }

    // ---- adding a floor ----

    @Test
    public void aFloorFromTheClosingRowIsStoredAndShowsBeforeIt() {
        ChainsDetailActivity chains = openFromFeed("11001");
        readToTheEnd(chains);
        row(chains, 13).findViewById(R.id.rlLast).performClick();
        EditText input = chains.findViewById(R.id.et_input);
        View send = chains.findViewById(R.id.tv_send);
        // Sending with an empty input only shows a toast.
        send.performClick();
        assertEquals("内容不可为空", ShadowToast.getTextOfLatestToast());

        // At most 80 characters: the 81st is taken back, with a message.
        type(input, repeat("猫", 81));
        assertEquals(80, input.length());
        assertEquals("只能输入80个字", ShadowToast.getTextOfLatestToast());

        // Logged out, the server refuses the floor.
        input.setText("");
        type(input, "我把纸条翻过来，背面写着：明晚见。");
        // The table size before sending is the index the new floor takes if it is stored.
        int stored = server.table("chainFloors").size();
        send.performClick();
        AppDriver.waitUntil(() -> chains.getString(R.string.publish_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(stored, server.table("chainFloors").size());
        // A refused floor is not added to the list, which stays at 13 floors and the closing row.
        assertEquals(14, floors(chains).size());

        AppDriver.login(server, "1001");
        // Tapping the closing row again refocuses the input. The refused text is still in it, so
        // this send stores that text.
        row(chains, 13).findViewById(R.id.rlLast).performClick();
        send.performClick();
        AppDriver.waitUntil(() -> chains.getString(R.string.publish_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject floor = server.table("chainFloors").get(stored).getAsJsonObject();
        assertEquals("1001", floor.get("userId").getAsString());
        assertEquals("11001", floor.get("feedId").getAsString());
        assertEquals("我把纸条翻过来，背面写着：明晚见。", floor.get("content").getAsString());
        // The post's floorcount becomes 14, matching the new floor's 14th layer label.
        assertEquals(14, server.post("11001").get("floorcount").getAsInt());
        // A successful send clears the input, while the refused one earlier left it as typed.
        assertEquals("", input.getText().toString());
        assertTrue(events.contains("TYPE_REFRESH_MY_PAGE"));

        // The new floor goes in before the closing row, so the list grows to 15 with the closing
        // row still last, at index 14.
        assertEquals(15, floors(chains).size());
        assertEquals(floor.get("id").getAsString(), floors(chains).get(13).getId());
        assertEquals(1, floors(chains).get(14).getType());
        View added = row(chains, 13);
        assertEquals("小橙子", text(added, R.id.tv_name));
        assertEquals("14楼", text(added, R.id.tvLayer));
        assertEquals("我把纸条翻过来，背面写着：明晚见。", text(added, R.id.tv_content));
    }

    // ---- liking floors ----

    @Test
    public void aFloorIsLikedAndUnlikedOnTheServer() {
        AppDriver.login(server, "1001");
        ChainsDetailActivity chains = openFromFeed("11001");
        View second = row(chains, 1);
        assertEquals("2", text(second, R.id.tv_num));
        // The count changes on screen at once, before the server answers. The wait then sees 1001
        // in the floor's likedBy.
        second.findViewById(R.id.ly_praise).performClick();
        assertEquals("3", text(second, R.id.tv_num));
        AppDriver.waitUntil(() -> StandInServer.has(floor("11102"), "likedBy", "1001"));
        assertEquals(3, floor("11102").get("likecount").getAsInt());

        // Refreshed, the floor shows this user's like from the server.
        List<ChainsBean.ChainsInfo> shown = floors(chains);
        ((SmartRefreshLayout) chains.findViewById(R.id.refreshLayout)).autoRefresh();
        // The refresh replaces the adapter's list, so the reference check waits for the new data
        // rather than the old list, which already shows the local like.
        AppDriver.waitUntil(() -> floors(chains) != shown && "1".equals(floors(chains).get(1).getIsLiked()));
        View liked = row(chains, 1);
        assertEquals("3", text(liked, R.id.tv_num));

        // A second tap unlikes, bringing the count back to 2 on screen and then on the server.
        liked.findViewById(R.id.ly_praise).performClick();
        assertEquals("2", text(liked, R.id.tv_num));
        AppDriver.waitUntil(() -> !StandInServer.has(floor("11102"), "likedBy", "1001"));
        assertEquals(2, floor("11102").get("likecount").getAsInt());
    }

    // ---- a floor author's page ----

    @Test
    public void aFloorsAvatarAndNameOpenItsAuthorsPage() {
        ChainsDetailActivity chains = openFromFeed("11001");
        // The avatar in row 2 and the name in row 3 each open that floor author's personal center.
        // The author is passed as a serialized UserInfo.
        row(chains, 2).findViewById(R.id.img_head).performClick();
        Intent intent = next(chains);
        assertEquals(PersonalCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1003", ((UserInfo) intent.getSerializableExtra("USER_INFO")).getId());
        row(chains, 3).findViewById(R.id.tv_name).performClick();
        PersonalCenterActivity page = AppDriver.follow(chains);
        assertEquals("1001", ((UserInfo) page.getIntent().getSerializableExtra("USER_INFO")).getId());
    }

    // ---- publishing a chain ----

    @Test
    public void aNewChainIsPublishedWithinItsLimitsAndStoredWithItsFirstFloor() {
        ChainsDetailActivity chains = openFromFeed("11001");
        // tvBottomLeft on the chain screen opens the publish screen.
        chains.findViewById(R.id.tvBottomLeft).performClick();
        PublishChainsActivity publish = AppDriver.follow(chains);
        EditText title = publish.findViewById(R.id.et_title);
        EditText body = publish.findViewById(R.id.et_content);
        type(title, repeat("题", 21));
        // The title keeps 20 of the 21 typed characters, and the counter reads 20/20.
        assertEquals(20, title.length());
        assertEquals("只能输入20个字", ShadowToast.getTextOfLatestToast());
        assertEquals("20/20", text(publish.getWindow().getDecorView(), R.id.tv_title_num));
        type(body, repeat("龙", 81));
        assertEquals(80, body.length());
        assertEquals("只能输入80个字", ShadowToast.getTextOfLatestToast());

        // Logged out, publishing opens the login screen.
        publish.findViewById(R.id.tv_publish).performClick();
        // Publishing while logged out starts the login screen instead of sending.
        assertEquals(LoginSignUpActivity.class.getName(), next(publish).getComponent().getClassName());

        AppDriver.login(server, "1002");
        PersonalCenterActivity own = open("1002");
        // A title of blanks is refused by the server.
        title.setText("");
        // Three spaces get past the screen's own checks but the server refuses them, so the screen
        // stays open.
        type(title, "   ");
        publish.findViewById(R.id.tv_publish).performClick();
        AppDriver.waitUntil(() -> publish.getString(R.string.publish_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(publish.isFinishing());

        title.setText("");
        type(title, "接龙：电梯里的陌生人");
        body.setText("");
        type(body, "电梯停在了十三楼，可这栋楼只有十二层。");
        // The table size before publishing is the index of the new post.
        int posts = server.table("posts").size();
        publish.findViewById(R.id.tv_publish).performClick();
        // Success finishes the publish screen, so the wait is on isFinishing and the toast is
        // checked afterwards.
        AppDriver.waitUntil(publish::isFinishing);
        assertEquals(publish.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
        assertTrue(events.contains("TYPE_REFRESH_MY_PAGE"));
        JsonObject post = server.table("posts").get(posts).getAsJsonObject();
        // Stored as category 4, the value restored in the failed-page test, under topic 306.
        assertEquals(4, post.get("category").getAsInt());
        assertEquals("306", post.get("topicId").getAsString());
        assertEquals("1002", post.get("userId").getAsString());
        assertEquals("接龙：电梯里的陌生人", post.get("title").getAsString());

        // Opened an hour later (when the feed's cached rows are old), the app shows it first in the
        // feed, and its row opens it: its first floor by its author, then the closing row.
        String id = post.get("id").getAsString();
        // Moving the cache time back 3601 seconds, one second past an hour, makes the feed load
        // fresh from the server.
        Preferences.putObject("feed_list_cache_time", String.valueOf(System.currentTimeMillis() - 3601_000L));
        ChainsDetailActivity opened = openFromFeed(id);
        // A new chain has one floor, its body, plus the closing row.
        AppDriver.waitUntil(() -> floors(opened).size() == 2);
        assertEquals(1, floors(opened).get(1).getType());
        assertEquals("阿布", text(row(opened, 0), R.id.tv_name));
        assertEquals("电梯停在了十三楼，可这栋楼只有十二层。", text(row(opened, 0), R.id.tv_content));

        // It shows in the author's posts, open since before, whose row opens it (by its source feed id).
        View row = postRow(list(tab(own, PublishFragment.class)), "1002", id);
        assertEquals("接龙：电梯里的陌生人", text(row, R.id.tv_chains_title));
        // click comes from the base. The started intent carries the post as FEED_BEAN.
        click(row);
        Intent chain = next(own);
        assertEquals(ChainsDetailActivity.class.getName(), chain.getComponent().getClassName());
        assertEquals(id, ((FeedListBean) chain.getSerializableExtra("FEED_BEAN")).getId());
    }

    // ---- liking a chain post, opened from its topic ----

    @Test
    public void aChainRowOfItsTopicIsLikedAndUnlikedOnTheServerAndOpensTheChain() {
        AppDriver.login(server, "1001");
        HomeNewActivity home = AppDriver.launchHome();
        // Opens the topic screen directly, with the bean the server builds for topic 306 as seen
        // by user 1001.
        PageJumpIn.jumpToTopicDetail(home, new Gson().fromJson(server.topicView(server.topic("306"), server.user("1001")),
                TopicBean.TopicInfo.class));
        TopicDetailActivity topic = AppDriver.follow(home);
        RecyclerView list = topic.findViewById(R.id.topic_feed_recycler);
        TopicTab.loaded(list);
        View chain = TopicTab.row(list, 0);
        assertEquals("接龙：天台上的三只猫", text(chain, R.id.tv_chains_title));
        assertEquals("8", text(chain, R.id.tv_chains_praise_count));

        // The count rises to 9 on screen at once. The wait then sees the like stored on the post.
        chain.findViewById(R.id.ll_chains_praise).performClick();
        assertEquals("9", text(chain, R.id.tv_chains_praise_count));
        AppDriver.waitUntil(() -> StandInServer.has(server.post("11001"), "likedBy", "1001"));
        assertEquals(9, server.post("11001").get("likecount").getAsInt());
        // A second tap on the same row unlikes, back to 8 on the server.
        chain.findViewById(R.id.ll_chains_praise).performClick();
        AppDriver.waitUntil(() -> !StandInServer.has(server.post("11001"), "likedBy", "1001"));
        assertEquals(8, server.post("11001").get("likecount").getAsInt());

        // Tapping the row itself, outside the like control, opens the chain detail with its first
        // 10 floors.
        chain.performClick();
        ChainsDetailActivity chains = AppDriver.follow(topic);
        AppDriver.waitUntil(() -> floors(chains).size() == 10);
        assertEquals("接龙：天台上的三只猫", text(chains.getWindow().getDecorView(), R.id.tvTitle));
    }
}
