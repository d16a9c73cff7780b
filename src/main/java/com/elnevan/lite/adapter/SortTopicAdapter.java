/*
 * For each section, builds a nested vertical list of topics from a fresh FollowTopicAdapter with
 * its follow buttons hidden. A tap on a nested topic opens that topic's detail page through
 * PageJumpIn, while the see-more tap is left to the host.
 */
package com.elnevan.lite.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.SortTopicBean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.pagejump.PageJumpIn;

/**
 * Sections of recommended topics: a title, a "see more" button (tv_see_more, reported to the
 * host's OnItemChildClickListener) and the section's topics, each opening its topic page.
 */
public class SortTopicAdapter extends BaseQuickAdapter<SortTopicBean.TopicsBeanX, BaseViewHolder> {

    public SortTopicAdapter() {
        super(R.layout.item_sort_topic);
    }

    @Override
    protected void convert(BaseViewHolder helper, SortTopicBean.TopicsBeanX item) {
        helper.setText(R.id.tv_sort_topic_title, item.getTypename());
        helper.addOnClickListener(R.id.tv_see_more);
        RecyclerView topicList = helper.getView(R.id.rv_sort_topic);
        // A new layout manager and adapter are set on each bind, replacing those from the section
        // the recycled row showed last.
        topicList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is off so the outer list handles scrolling instead of the inner one.
        topicList.setNestedScrollingEnabled(false);
        final FollowTopicAdapter topicAdapter = new FollowTopicAdapter();
        topicAdapter.setHideFollowButton(true);
        topicAdapter.setNewData(item.getTopics());
        topicAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the tapped topic from the inner adapter's data and casts it to
                // TopicBean.TopicInfo, so every entry of the section's topics must be one.
                PageJumpIn.jumpToTopicDetail(mContext, (TopicBean.TopicInfo) topicAdapter.getData().get(position));
            }
        });
        topicList.setAdapter(topicAdapter);
    }
}
