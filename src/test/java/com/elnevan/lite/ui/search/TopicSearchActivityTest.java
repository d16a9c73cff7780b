/*
 * Drives the topic picker against a StandInServer started for each test with user 1001 logged in.
 * openPicker opens the publisher with a topic, taps its topic row, and starts the picker from the
 * intent the publisher fired. The names, pagingEnded and choose helpers read the picker's
 * RecyclerView and BaseQuickAdapter and wait through AppDriver until the server's answers are
 * shown, so assertions only see a settled list. Every activity built through start is kept in
 * screens so tearDown can destroy it before the server stops.
 */
package com.elnevan.lite.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.chains.publish.PublishChainsActivity;
import com.elnevan.lite.ui.publish.PublishActivity;
import com.elnevan.lite.ui.search.topic.TopicSearchActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The publisher's topic picker: all topics, live search, load more, the chosen topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicSearchActivityTest {
    private StandInServer server;
    private PublishActivity publisher;

    @Before
    public void setUp() throws Exception {
        // login takes the running server, so the server has to be started first.
        server = AppDriver.startServer();
        AppDriver.login(server, "1001");
    }

    @After
    public void tearDown() {
        // Destroyed, the screens stop hearing the app's events (a later test's, say).
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        AppDriver.stopServer(server);
    }

    /**
     * Controllers in build order, for tearDown to destroy; JUnit makes a new instance for each
     * test, so the list starts empty every time.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Builds the activity, records its controller, and runs Robolectric's setup (create, start,
     * post-create, resume, visible) before handing back the live activity.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /**
     * The publisher as a topic page opens it (with that topic, so it asks the server for no
     * suggestion), and its topic row tapped as a user does.
     */
    private TopicSearchActivity openPicker() {
        // Topic 301 is taken from the server's table and passed through topicView with null, and
        // the result is parsed into the bean the publisher reads from TOPIC_INFO.
        TopicBean.TopicInfo topic = new Gson().fromJson(server.topicView(server.topic("301"), null), TopicBean.TopicInfo.class);
        publisher = start(PublishActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PublishActivity.class).putExtra("TOPIC_INFO", topic));
        // Confirms the publisher took the passed topic, shown between # marks, before the picker
        // is opened.
        assertEquals("#今日段子#", ((TextView) publisher.findViewById(R.id.tvTopic)).getText().toString());
        publisher.findViewById(R.id.rlTopic).performClick();
        // The picker starts from the exact intent the publisher's click fired, so it gets whatever
        // extras the publisher put on it.
        return start(TopicSearchActivity.class, shadowOf(publisher).getNextStartedActivity());
    }

    private static BaseQuickAdapter<?, ?> adapter(TopicSearchActivity picker) {
        // Every helper and test reads the data list and item count from this one adapter.
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) picker.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** The names listed once the server's answer is shown. */
    private static List<String> names(TopicSearchActivity picker, int count) {
        // The wait ends only when the size equals count, so an earlier or partial page is never
        // read.
        AppDriver.waitUntil(() -> adapter(picker).getData().size() == count);
        List<String> names = new ArrayList<>();
        for (Object topic : adapter(picker).getData()) {
            names.add(((TopicBean.TopicInfo) topic).getName());
        }
        return names;
    }

    /** Waits for the empty page that ends load more (a late one would end the next list's too). */
    private static void pagingEnded(TopicSearchActivity picker) {
        // getItemCount also counts extra rows beyond the data, such as the load-more row; when it
        // equals the data size, no such row is left.
        AppDriver.waitUntil(() -> adapter(picker).getItemCount() == adapter(picker).getData().size());
    }

    /**
     * setText fires the field's text watchers just as typing does, and nothing here waits for the
     * answer.
     */
    private static void type(TopicSearchActivity picker, String text) {
        ((EditText) picker.findViewById(R.id.etSearch)).setText(text);
    }

    /**
     * The scroll comes first because findViewHolderForAdapterPosition gives null for a row that
     * has no view. The first advance lets layout bind the row, and the second lets the click be
     * handled.
     */
    private void choose(TopicSearchActivity picker, int position) {
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        AppDriver.advance(10);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.advance(10);
    }

    @Test
    public void listsAllTopicsSearchesAsYouTypeAndLoadsMore() {
        // Adds 25 copies of topic 302 with ids 9001 to 9025 and names ending in 1 to 25, so the
        // topics outnumber one 20-item page.
        for (int i = 1; i <= 25; i++) {
            JsonObject topic = server.topic("302").deepCopy();
            topic.addProperty("id", String.valueOf(9000 + i));
            topic.addProperty("name", "测试话题" + i);
            server.table("topics").add(topic);
        }
        TopicSearchActivity picker = openPicker();
        List<String> all = names(picker, 20);
        assertEquals("今日段子", all.get(0));
        // The picker shows neither the loading layout nor the follow button.
        assertEquals(View.GONE, picker.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.tv_topic_follow_button).getVisibility());
        ((RecyclerView) picker.findViewById(R.id.recyclerView)).scrollToPosition(20);
        // Scrolling to row 20 reaches the end of the first page and triggers load more. The full
        // size is the seeded topics plus the 25 added, and the last one added must end the list.
        int count = server.table("topics").size();
        assertEquals("测试话题25", names(picker, count).get(count - 1));

        type(picker, "旅行");
        assertEquals("[旅行见闻]", names(picker, 1).toString());
        // Skipping this wait would let the one-result list's late empty page end the paging of the
        // next keyword's list.
        pagingEnded(picker);
        // 测试 matches only the 25 added topics: 20 on the first page, and the other 5 after
        // scrolling, with 测试话题25 as item 25.
        type(picker, "测试");
        names(picker, 20);
        ((RecyclerView) picker.findViewById(R.id.recyclerView)).scrollToPosition(20);
        assertEquals("测试话题25", names(picker, 25).get(24));
        // Cleared, the list is all topics again.
        type(picker, "");
        // isEmpty is checked first so get(0) is never called on an empty list.
        AppDriver.waitUntil(() -> !adapter(picker).getData().isEmpty()
                && "今日段子".equals(((TopicBean.TopicInfo) adapter(picker).getData().get(0)).getName()));
    }

    @Test
    public void aKeywordThatFindsNothingShowsTheNoticeAndAnEmptySearchAsks() {
        TopicSearchActivity picker = openPicker();
        // The full list has to arrive before typing, so the empty result below comes from the
        // keyword.
        names(picker, server.table("topics").size());
        type(picker, "没有这个话题");
        // The notice is read only once the adapter has an empty view and no data.
        AppDriver.waitUntil(() -> adapter(picker).getEmptyView() != null && adapter(picker).getData().isEmpty());
        assertTrue(AppDriver.texts(picker).contains("没有搜索到相关内容"));
        type(picker, "");
        names(picker, server.table("topics").size());
        ((EditText) picker.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索话题名称", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChosenTopicReachesThePublisher() {
        TopicSearchActivity picker = openPicker();
        type(picker, "萌宠");
        names(picker, 1);
        // Choosing the only result finishes the picker, and the publisher's topic row then shows
        // the chosen name between # marks.
        choose(picker, 0);
        assertTrue(picker.isFinishing());
        assertEquals("#萌宠日常#", ((TextView) publisher.findViewById(R.id.tvTopic)).getText().toString());
    }

    @Test
    public void choosingTheChainTopicOpensTheChainPublisher() {
        TopicSearchActivity picker = openPicker();
        type(picker, "接龙");
        names(picker, 1);
        choose(picker, 0);
        // The chain topic is not set on the publisher: the publisher starts the chain publisher
        // and finishes itself.
        assertEquals(PublishChainsActivity.class.getName(),
                shadowOf(publisher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(publisher.isFinishing());
    }
}
