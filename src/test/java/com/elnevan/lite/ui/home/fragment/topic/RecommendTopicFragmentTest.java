/*
 * Tests the recommended-topic tab. setUp opens it and waits for both the sections and the banner
 * header, so each test starts with three sections and a banner. The tests check section names and
 * row taps and where banner pages lead by type. They also check what a refresh does with no ads or
 * with the server down, and the see-more list of a section's type.
 */
package com.elnevan.lite.ui.home.fragment.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FollowTopicAdapter;
import com.elnevan.lite.bean.SortTopicBean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.base.CommonWebviewActivity;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.home.fragment.topic.recommend.RecommendTopicFragment;
import com.elnevan.lite.ui.topicdetail.TopicDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.stx.xhb.xbanner.XBanner;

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
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RecommendTopicFragmentTest {
    private StandInServer server;
    private HomeNewActivity home;
    private RecyclerView list;
    private BaseQuickAdapter<?, ?> adapter;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        home = AppDriver.launchHome();
        RecommendTopicFragment page = TopicTab.open(home, 0);
        list = page.getView().findViewById(R.id.rv_topic_list);
        adapter = TopicTab.loaded(list);
        // The banner header comes apart from the section data, so waiting for the data alone could
        // leave it missing.
        AppDriver.waitUntil(() -> adapter.getHeaderLayoutCount() == 1);
    }

    @After
    public void tearDown() {
        AppDriver.stopServer(server);
    }

    @Test
    public void sectionsByTypeFromTheServerEachRowOpensItsTopic() {
        List<String> names = new ArrayList<>();
        for (Object section : adapter.getData()) {
            // Each data item is one section, a SortTopicBean.TopicsBeanX, named by its type.
            names.add(((SortTopicBean.TopicsBeanX) section).getTypename());
        }
        assertEquals("[热门话题, 有趣视频, 生活与创作]", names.toString());
        assertTrue(AppDriver.texts(home).containsAll(Arrays.asList("今日段子", "120人关注", "萌宠日常")));

        // The first section's rows: its two most followed topics; a tap opens the topic page.
        RecyclerView rows = TopicTab.row(list, 0).findViewById(R.id.rv_sort_topic);
        FollowTopicAdapter topics = (FollowTopicAdapter) rows.getAdapter();
        assertEquals(2, topics.getData().size());
        // The inner list's position 1 is the section's second topic, 302.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("302", ((TopicBean.TopicInfo) intent.getSerializableExtra("TOPIC_INFO")).getId());
    }

    @Test
    public void bannerOpensTheWebPageOrThePostByType() {
        XBanner banner = adapter.getHeaderLayout().findViewById(R.id.banner);
        // The banner's first child is its ViewPager, whose children are the shown pages.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertTrue(pager.getChildCount() >= 2);
        // A set lets a repeated page count once, so the check at the end needs two distinct
        // targets whatever the page count.
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            // A web-type page opens the web screen with WEB_URL; any other page must open a post
            // with FEED_ID.
            if (CommonWebviewActivity.class.getName().equals(intent.getComponent().getClassName())) {
                opened.add("web " + intent.getStringExtra("WEB_URL"));
            } else {
                assertEquals(DetailSlideActivity.class.getName(), intent.getComponent().getClassName());
                opened.add("post " + intent.getStringExtra("FEED_ID"));
            }
        }
        assertEquals(2, opened.size());
        // The web address is built from the server's base address.
        assertTrue(opened.contains("web " + server.base + "h5/topic_activity.html"));
        assertTrue(opened.contains("post 2003"));
    }

    @Test
    public void refreshWithoutAdsRemovesTheBanner() {
        server.table("ads").remove(0);
        // Removing index 0 twice drops the first two ads, after which the refresh is expected to
        // show no banner.
        server.table("ads").remove(0);
        ((SmartRefreshLayout) list.getParent()).autoRefresh();
        AppDriver.waitUntil(() -> adapter.getHeaderLayoutCount() == 0);
        // Without ads the header goes but the three sections stay.
        assertEquals(3, adapter.getData().size());
    }

    @Test
    public void refreshWithTheServerDownKeepsTheSectionsAndSaysSo() {
        // With the server stopped the refresh request fails.
        server.stop();
        ((SmartRefreshLayout) list.getParent()).autoRefresh();
        AppDriver.waitUntil(() -> "网络错误，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, adapter.getData().size());
        // After the failed refresh both the sections and the banner are kept.
        assertEquals(1, adapter.getHeaderLayoutCount());
    }

    @Test
    public void seeMoreListsEveryTopicOfTheSectionType() {
        TopicTab.row(list, 0).findViewById(R.id.tv_see_more).performClick();
        MoreTopicActivity more = AppDriver.follow(home);
        // The first section's see-more passes its type, "1", to MoreTopicActivity.
        assertEquals("1", more.getIntent().getStringExtra("TOPIC_TYPE"));
        RecyclerView moreList = more.findViewById(R.id.rv_more_topic);
        BaseQuickAdapter<?, ?> moreAdapter = TopicTab.loaded(moreList);
        List<String> names = new ArrayList<>();
        for (Object topic : moreAdapter.getData()) {
            names.add(((TopicBean.TopicInfo) topic).getName());
        }
        // The more list holds three topics of that type, while the section itself shows only two.
        assertEquals("[今日段子, 萌宠日常, 每日一问]", names.toString());
    }
}
