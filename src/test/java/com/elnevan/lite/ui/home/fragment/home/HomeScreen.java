package com.elnevan.lite.ui.home.fragment.home;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FeedListAdapter;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.utils.Preferences;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;


/** Reads and drives the home screen for the tests of this package. */
final class HomeScreen {
    private HomeScreen() {
    }

    /** Changes the server's start-up config and caches the same, as an earlier launch did. */
    static void config(StandInServer server, Consumer<JsonObject> change) {
        change.accept(server.db.getAsJsonObject("init"));
        Preferences.putObject("publish_init_cache", new Gson().fromJson(server.db.get("init"), InitInfo.class));
    }

    /** The ids of the server's posts that pass the filter, newest first. */
    static List<String> newest(StandInServer server, Predicate<JsonObject> filter) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : StandInServer.list(server.table("posts"))) {
            if (filter.test(post)) {
                posts.add(post);
            }
        }
        posts.sort((a, b) -> Long.compare(b.get("createtimestamp").getAsLong(), a.get("createtimestamp").getAsLong()));
        List<String> ids = new ArrayList<>();
        for (JsonObject post : posts) {
            ids.add(post.get("id").getAsString());
        }
        return ids;
    }

    static HomeListFragment list(HomeNewActivity home) {
        return (HomeListFragment) home.homeFragment.pagerAdapter.getCurrentFragment();
    }

    static RecyclerView feed(HomeListFragment list) {
        return list.getView().findViewById(R.id.rv_feed_list);
    }

    /** The list's rows: post ids, "last" for the last-seen row, "ad" for ad slots, "load"/"empty". */
    static List<String> rows(HomeListFragment list) {
        FeedListAdapter adapter = list.getFeedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < adapter.getItemCount(); i++) {
            FeedListBean feed = adapter.getFeedItem(i);
            rows.add(feed.getType() == -1 ? "last" : feed.getType() < -2 ? "ad"
                    : feed.getCategory() == -1 ? "load" : feed.getCategory() == -2 ? "empty" : feed.getId());
        }
        return rows;
    }

    /** The posts among the rows. */
    static List<String> posts(HomeListFragment list) {
        List<String> posts = rows(list);
        posts.removeIf(row -> !Character.isDigit(row.charAt(0)));
        return posts;
    }

    /** Waits for the list's load to end with other rows than before. */
    static void waitLoaded(HomeListFragment list, List<String> before) {
        AppDriver.waitUntil(() -> !rows(list).equals(before) && !rows(list).isEmpty() && !rows(list).contains("load"));
        AppDriver.advance(300);
        AppDriver.waitUntil(() -> list.getRefreshState() == RefreshState.None);
    }

    /** Waits for the home screen's first tab to load its first page. */
    static HomeListFragment firstPage(HomeNewActivity home) {
        AppDriver.waitUntil(() -> list(home) != null && list(home).getView() != null);
        HomeListFragment list = list(home);
        if (rows(list).contains("load")) {
            waitLoaded(list, rows(list));
        }
        // The refresh tip of the first page goes after 1.4 s; a result while it shows has none.
        AppDriver.advance(1500);
        return list;
    }

    /** Scrolls the row into view and returns it. */
    static View row(HomeListFragment list, int row) {
        RecyclerView feed = feed(list);
        feed.scrollToPosition(row + 1);
        AppDriver.advance(50);
        return feed.findViewHolderForAdapterPosition(row + 1).itemView;
    }

    /** Scrolls the list to its top and pulls it down. */
    static void pull(HomeListFragment list) {
        feed(list).scrollToPosition(0);
        AppDriver.advance(50);
        SmartRefreshLayout layout = list.getView().findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 400; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
    }

    static void tapTab(HomeNewActivity home, int index) {
        SlidingTabLayout tabs = home.findViewById(R.id.tl_tab_layout);
        ((View) tabs.getTitleView(index).getParent()).performClick();
        AppDriver.advance(100);
    }

    /** Taps the tab at this index and waits for its first page. */
    static HomeListFragment openTab(HomeNewActivity home, int index) {
        tapTab(home, index);
        return firstPage(home);
    }

    static List<String> tabs(HomeNewActivity home) {
        return AppDriver.texts((ViewGroup) home.findViewById(R.id.tl_tab_layout));
    }
}
