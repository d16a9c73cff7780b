/*
 * Robolectric tests of one tab's feed list, each against a new server. They cover the first page
 * and how each kind of post renders, pull to refresh, the last-seen row, load more, the hour-long
 * cache of the recommended tab, and more posts inserted while a refresh is scrolled. Expected rows
 * are built from the server's newest posts: rows(list) also holds the entries "ad" and "last",
 * while posts(list) holds post ids alone. addPost changes the server's data directly while holding
 * the lock on server.db.
 */
package com.elnevan.lite.ui.home.fragment.home;

import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.config;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.feed;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.firstPage;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.newest;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.posts;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.pull;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.row;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.rows;
import static com.elnevan.lite.ui.home.fragment.home.HomeScreen.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.HomeFeedCacheBean;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.utils.Preferences;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The feed list of a tab: its first page, refresh, load more, the cache and inserted feeds. */
@RunWith(RobolectricTestRunner.class)
public class HomeListFragmentTest {
    /**
     * setUp assigns a new server before each test and tearDown stops it.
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

    /**
     * The cast means a missing id or a view of another kind throws instead of returning text.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * With tencentFeedDisplay at 0 and tuiaFeedDisplay at 1, the first page puts ad rows at 4 and
     * 14 among its 15 posts; each post row is then checked against the server's data for its
     * category.
     */
    @Test
    public void firstPageShowsTheNewestPostsOfEveryKindWithAdSlots() {
        // Tuia is the feed ad source: its slots go at 4 and 14 of a page.
        config(server, init -> {
            init.getAsJsonObject("adconfig").addProperty("tencentFeedDisplay", 0);
            init.getAsJsonObject("adconfig").addProperty("tuiaFeedDisplay", 1);
        });
        HomeListFragment list = firstPage(AppDriver.launchHome());

        List<String> rows = rows(list);
        assertEquals(newest(server, post -> true).subList(0, 15), posts(list));
        assertEquals("ad", rows.get(4));
        assertEquals("ad", rows.get(14));
        // The ad row wraps a view with the TMNaView1 id as its first child.
        assertEquals(R.id.TMNaView1, ((ViewGroup) row(list, 4)).getChildAt(0).getId());

        for (int i = 0; i < rows.size(); i++) {
            // Ad rows have no post on the server, so a null lookup skips them.
            JsonObject post = server.post(rows.get(i));
            if (post == null) {
                continue;
            }
            View row = row(list, i);
            int category = post.get("category").getAsInt();
            // Category 4 posts use their own layout with title, floor count and like count instead
            // of the content fields below.
            if (category == 4) {
                assertEquals(post.get("title").getAsString(), text(row, R.id.tv_chains_title));
                assertEquals("已更新" + post.get("floorcount").getAsString() + "楼", text(row, R.id.tv_chains_floor_count));
                assertEquals(post.get("likecount").getAsString(), text(row, R.id.tv_chains_praise_count));
                continue;
            }
            // A post with a topic shows the topic name between # signs before its content; a topic
            // named Cats with content hi reads #Cats#hi.
            String topic = post.has("topicId")
                    ? "#" + server.topic(post.get("topicId").getAsString()).get("name").getAsString() + "#" : "";
            assertEquals(topic + post.get("content").getAsString(), text(row, R.id.tv_content));
            assertEquals(post.get("likecount").getAsString(), text(row, R.id.tv_b_praise_count));
            assertEquals(post.get("commentcount").getAsString(), text(row, R.id.tv_comment_count));
            RecyclerView images = row.findViewById(R.id.gv_image);
            // Video posts show their first video's play count; picture posts show one image per
            // imglist entry, and the GIF tag only when the first image has an mp4url.
            if (category == 1) {
                int plays = post.getAsJsonArray("videos").get(0).getAsJsonObject().get("playtimes").getAsInt();
                assertEquals(plays + "次播放", text(row, R.id.tv_video_play_count));
            } else if (category == 2) {
                int count = post.getAsJsonArray("imglist").size();
                assertEquals(count, images.getAdapter().getItemCount());
                boolean gif = post.getAsJsonArray("imglist").get(0).getAsJsonObject().has("mp4url");
                assertEquals(gif, row.findViewById(R.id.tv_tag_gif).isShown());
            }
        }
        // Hot comments: the most liked first.
        View hot = row(list, rows.indexOf("2030"));
        // Each comment reads as name, like count, text, and the one with 15 likes comes before the
        // one with 10.
        assertEquals(Arrays.asList("段子手老王", "15", "太真实了", "阿布", "10", "哈哈哈哈笑死我了"),
                AppDriver.texts(hot.findViewById(R.id.recycler_god_comment_list)));
    }

    /**
     * A pull puts the server's next 15 posts above a last-seen row with the first page below it,
     * load more appends the 15 after those, and tapping the last-seen row refreshes again; a
     * refresh with the server stopped leaves the rows and refresh state as they were.
     */
    @Test
    public void refreshPutsTheNextPostsAboveTheLastSeenRowAndLoadMoreAppends() {
        HomeNewActivity home = AppDriver.launchHome();
        HomeListFragment list = firstPage(home);
        List<String> all = newest(server, post -> true);
        List<String> first = posts(list);

        pull(list);
        waitLoaded(list, rows(list));
        TextView tip = home.findViewById(R.id.tv_refresh);
        assertTrue(tip.isShown());
        assertEquals("为你推荐了15条新内容", tip.getText().toString());
        List<String> expected = new ArrayList<>(all.subList(15, 30));
        // "last" is the last-seen row, at index 15 right after the 15 new posts.
        expected.add("last");
        expected.addAll(first);
        assertEquals(expected, rows(list));
        assertEquals("上次看到这里，点击刷新", AppDriver.texts(row(list, 15)).get(0));

        // Scrolling to the end asks for the posts after the last page the server gave.
        RecyclerView feed = feed(list);
        // Scrolling to the final item starts load more; 3 s on the clock lets both the scroll and
        // the request finish.
        feed.smoothScrollToPosition(feed.getAdapter().getItemCount() - 1);
        AppDriver.advance(3000);
        waitLoaded(list, expected);
        expected.addAll(all.subList(30, Math.min(45, all.size())));
        assertEquals(expected, rows(list));

        // Tapping the last-seen row (once load more's tip is gone) refreshes; the row goes when
        // the server has fewer than 11 new.
        AppDriver.advance(1500);
        // left counts the server's posts not yet shown; with 50 posts it is 5, so the refresh
        // brings posts 45 to 49 and the tip names 5.
        int left = all.size() - 45;
        row(list, 15).findViewById(R.id.ly_records).performClick();
        AppDriver.waitUntil(() -> !rows(list).contains("last"));
        AppDriver.advance(300);
        assertEquals(all.subList(45, 45 + Math.min(15, left)), posts(list).subList(0, Math.min(15, left)));
        // With left at 0 the tip says there is nothing new instead of naming a count.
        assertEquals(left == 0 ? "暂无新内容，休息一下吧" : "为你推荐了" + Math.min(15, left) + "条新内容",
                tip.getText().toString());

        // A refresh that cannot reach the server keeps the rows and says so.
        AppDriver.stopServer(server);
        List<String> shown = rows(list);
        pull(list);
        AppDriver.waitUntil(() -> home.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.advance(300);
        assertEquals(shown, rows(list));
        // The failed refresh leaves the layout out of its refreshing state.
        assertEquals(RefreshState.None, list.getRefreshState());
    }

    /** Adds a post to the server, newer than all the others. */
    private String addPost() {
        // The copy, its id and its insertion into the table happen together under the server.db
        // lock, so other code holding that lock sees none of them or all of them.
        synchronized (server.db) {
            // deepCopy leaves post 2001 as it was while the copy takes a new id.
            JsonObject post = server.post("2001").deepCopy();
            post.addProperty("id", server.nextId("posts"));
            // One more than the newest timestamp, so newest lists the copy first.
            post.addProperty("createtimestamp", server.post(newest(server, p -> true).get(0)).get("createtimestamp").getAsLong() + 1);
            server.table("posts").add(post);
            return post.get("id").getAsString();
        }
    }

    @Test
    public void aRefreshBringsThePostsAddedSinceFirstAndNoPostShowsTwice() {
        HomeNewActivity home = AppDriver.launchHome();
        HomeListFragment list = firstPage(home);
        List<String> all = newest(server, post -> true);
        String first = addPost();
        String second = addPost();

        pull(list);
        waitLoaded(list, rows(list));
        // Newest first, so the later addition leads.
        assertEquals(Arrays.asList(second, first), posts(list).subList(0, 2));
        // The refresh still fills 15 rows, the 2 added posts then 13 old ones, so the last-seen
        // row stays at index 15.
        assertEquals("last", rows(list).get(15));

        String third = addPost();
        AppDriver.advance(1500);
        home.findViewById(R.id.iv_refresh).performClick();
        waitLoaded(list, rows(list));
        assertEquals(third, posts(list).get(0));
        assertEquals("last", rows(list).get(15));

        // Load more appends the older posts; by then every post shows, each once.
        List<String> refreshed = rows(list);
        RecyclerView feed = feed(list);
        feed.smoothScrollToPosition(feed.getAdapter().getItemCount() - 1);
        AppDriver.advance(3000);
        waitLoaded(list, refreshed);
        List<String> shown = posts(list);
        // The three loads hold 45 posts, namely the 3 added ones and the 42 newest old ones, so
        // load more continues at old post 42; the total is the server's count plus 3, and the set
        // check proves none repeats.
        assertEquals(all.subList(42, all.size()), shown.subList(45, shown.size()));
        assertEquals(all.size() + 3, shown.size());
        assertEquals(shown.size(), new HashSet<>(shown).size());
    }

    /**
     * The recommended tab saves its first load as feed_list_cache, and a dislike removes the row
     * and is recorded on the server. A launch within the hour shows the cache, and one after the
     * hour shows the cache and then refreshes the newest posts, less the disliked one, above the
     * last-seen row.
     */
    @Test
    public void theRecommendedTabKeepsItsRowsForAnHourThenRefreshesWithoutDislikedPosts() {
        HomeListFragment list = firstPage(AppDriver.launchHome());
        List<String> first = posts(list);
        assertEquals(first, idsOf(Preferences.getObject("feed_list_cache", HomeFeedCacheBean.class)));
        // The user dislikes the first post: its row goes and the server leaves it out from now on.
        row(list, 0).findViewById(R.id.tv_uninterested).performClick();
        // After tv_uninterested, this tap on iv_dislike completes the dislike.
        row(list, 0).findViewById(R.id.iv_dislike).performClick();
        AppDriver.waitUntil(() -> server.post(first.get(0)).has("dislikedBy"));
        assertEquals(first.subList(1, 15), posts(list));

        // Opened again within the hour: the cached rows show and nothing is asked.
        list = firstPage(AppDriver.launchHome());
        AppDriver.waitForAnswers();
        // The cache still holds all 15 posts of the first load, the disliked one among them.
        assertEquals(first, rows(list));

        // An hour later the cached rows show and a refresh brings the server's posts above them.
        Preferences.putObject("feed_list_cache_time", String.valueOf(System.currentTimeMillis() - 3601_000L));
        // The cache time set 3601 s back, stored as a string of milliseconds, is just over an hour
        // old.
        HomeListFragment later = firstPage(AppDriver.launchHome());
        waitLoaded(later, first);
        List<String> expected = new ArrayList<>(newest(server, post -> !post.get("id").getAsString().equals(first.get(0))).subList(0, 15));
        expected.add("last");
        expected.addAll(first);
        assertEquals(expected, rows(later));
    }

    @Test
    public void scrollingNearTheEndOfARefreshInsertsTheNextPostsAboveTheLastSeenRow() throws Exception {
        // With hasMoreTimer on, scrolling near the end of a refresh's 15 new posts loads the next
        // 15 and inserts them between those posts and the last-seen row.
        config(server, init -> init.addProperty("hasMoreTimer", "1"));
        HomeListFragment list = firstPage(AppDriver.launchHome());
        List<String> all = newest(server, post -> true);
        pull(list);
        waitLoaded(list, all.subList(0, 15));
        List<String> shown = rows(list);

        // The third row from the end of the 15 new ones comes into view.
        RecyclerView feed = feed(list);
        Thread.sleep(5);
        // Scrolls 40 px at a time with 20 ms on the clock until position 12, the third from the
        // end of rows 0 to 14, is visible.
        while (((LinearLayoutManager) feed.getLayoutManager()).findLastVisibleItemPosition() < 12) {
            feed.scrollBy(0, 40);
            AppDriver.advance(20);
        }
        waitLoaded(list, shown);
        List<String> expected = new ArrayList<>(all.subList(15, 30));
        expected.addAll(all.subList(30, Math.min(45, all.size())));
        expected.add("last");
        expected.addAll(all.subList(0, 15));
        assertEquals(expected, rows(list));
    }

    /**
     * Returns the cached post ids in cache order, for comparing with posts(list).
     */
    private static List<String> idsOf(HomeFeedCacheBean cache) {
        List<String> ids = new ArrayList<>();
        for (FeedListBean feed : cache.getFeedListBeans()) {
            ids.add(feed.getId());
        }
        return ids;
    }
}
