/*
 * Lists the topics of one type, taken from the TOPIC_TYPE extra, in a pull-to-refresh RecyclerView
 * whose first load is triggered by an automatic refresh. Tapping a row opens that topic's detail
 * page. Tapping its follow button runs toggleFollow, which changes the row at once and then sends
 * a collect or cancel request; if that request fails, restoreFollow puts the saved values back.
 * The adapter's data and the refresh layout are fields shared by all of these callbacks.
 */
package com.elnevan.lite.ui.home.fragment.topic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.MoreTopicAdapter;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All topics of one section type (extra TOPIC_TYPE), opened by "see more" on the recommended
 * topics. A row opens its topic page; its button follows or unfollows the topic.
 */
public class MoreTopicActivity extends AppCompatActivity {
    private SmartRefreshLayout refreshLayout;
    private MoreTopicAdapter adapter;
    private String topicType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_topic);
        // getStringExtra returns null when the extra is missing, and that null is passed on to the
        // request unchanged.
        topicType = getIntent().getStringExtra("TOPIC_TYPE");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = findViewById(R.id.rv_more_topic);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MoreTopicAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener's parameter hides the field of the same name, so
                // MoreTopicActivity.this.adapter is written out to reach the field.
                PageJumpIn.jumpToTopicDetail(MoreTopicActivity.this, MoreTopicActivity.this.adapter.getData().get(position));
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Of the row's child views, only the follow button is handled; clicks on other
                // registered children are ignored.
                if (view.getId() == R.id.tv_topic_follow_button) {
                    toggleFollow(MoreTopicActivity.this.adapter.getData().get(position));
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadTopics();
            }
        });
        // The listener is set first, so this automatic refresh calls loadTopics; the first load
        // and every pull take the same path.
        refreshLayout.autoRefresh();
    }

    private void loadTopics() {
        ServiceGenerator.getApiService().getTopicsByType(topicType).enqueue(new Callback<Bean<TopicBean>>() {
            @Override
            public void onResponse(Call<Bean<TopicBean>> call, Response<Bean<TopicBean>> response) {
                // The spinner is stopped before anything is checked, so it ends on success, on a
                // rejected answer and on failure alike.
                refreshLayout.finishRefresh();
                // An answer counts as good only with an HTTP success, a body and code 1; anything
                // else shows the network error.
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 1) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                    return;
                }
                // When data is null the current list is kept as it is.
                if (response.body().getData() != null) {
                    adapter.setNewData(response.body().getData().getTopics());
                }
            }

            @Override
            public void onFailure(Call<Bean<TopicBean>> call, Throwable t) {
                refreshLayout.finishRefresh();
                ToastUtils.showToast(StringUtils.getString(R.string.network_error));
            }
        });
    }

    /**
     * The button and the follower count change at once; the server's answer is not waited for.
     */
    private void toggleFollow(TopicBean.TopicInfo topic) {
        if (!Preferences.isLogin()) {
            PageJumpIn.jumpToLogin(this);
            return;
        }
        // The original state and count are saved here so that restoreFollow can put them back if
        // the request fails.
        final TopicBean.TopicInfo target = topic;
        final boolean wasCollected = topic.isCollected();
        final String oldCount = topic.getFocusCount();
        // A non-numeric count is treated as 0: following a topic with "12" gives "13", and
        // following one with "" gives "1".
        int count = StringUtils.isNumeric(topic.getFocusCount()) ? Integer.parseInt(topic.getFocusCount()) : 0;
        Call<Bean> call;
        if (topic.isCollected()) {
            call = ServiceGenerator.getApiService().cancelCollection(topic.getId());
            count--;
        } else {
            call = ServiceGenerator.getApiService().collectTopic(topic.getId());
            count++;
        }
        // The local change and the redraw happen before the request is sent, so the button flips
        // right away.
        topic.setCollected(!topic.isCollected());
        topic.setFocusCount(Integer.toString(count));
        adapter.notifyDataSetChanged();
        call.enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // A rejected answer is undone in the same way as a network failure.
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 1) {
                    restoreFollow(target, wasCollected, oldCount);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                restoreFollow(target, wasCollected, oldCount);
            }
        });
    }

    /**
     * Restores the saved values and redraws the rows, then shows the network error.
     */
    private void restoreFollow(TopicBean.TopicInfo topic, boolean collected, String focusCount) {
        topic.setCollected(collected);
        topic.setFocusCount(focusCount);
        adapter.notifyDataSetChanged();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }
}
