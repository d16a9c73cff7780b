/*
 * Shows the user's followed topics in a pull-to-refresh list, with a header line whose text
 * depends on the server's isCollection flag. onLazyLoad makes the first fetch with a full-screen
 * loading layout. Pull-to-refresh and the topic-detail-finish, login and logout events refetch
 * without that layout. Tapping a row's follow button flips its followed flag and count at once,
 * then sends the follow or unfollow request; an unconfirmed request shows a toast and refetches
 * the list. Tapping a row opens that topic's detail page.
 */
package com.elnevan.lite.ui.home.fragment.topic.follow;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FollowTopicAdapter;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseLazyFragment;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ProgressBarUtils;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 话题Fragment-我的话题
 */

public class FollowTopicFragment extends BaseLazyFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private FollowTopicAdapter adapter;
    /**
     * Header row attached to the adapter in initHeader; showTopics rewrites its text on each
     * successful load.
     */
    private TextView headerText;
    /**
     * Full-screen loading overlay, shown only for a non-refresh load in loadTopics.
     */
    private View loadingLayout;
    private ProgressBar loadingBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_follow_topic, container, false);
        // initView must run before initListeners, since the listeners are set on refreshLayout and
        // adapter, which initView creates.
        initView(view);
        initListeners();
        return view;
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.rv_follow_topic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        adapter = new FollowTopicAdapter();
        recyclerView.setAdapter(adapter);

        loadingBar = view.findViewById(R.id.id_loading);
        loadingLayout = view.findViewById(R.id.layout_loading);
        ProgressBarUtils.setProgressColor(getActivity(), R.color.color_FFDD00, loadingBar);
        // Runs after the adapter is created, because initHeader attaches the header to that
        // adapter.
        initHeader();
    }

    //我的关注
    private void initHeader() {
        headerText = new TextView(getActivity());
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are 15dp left, 10dp top, 0 right and 13dp bottom, converted to pixels for the
        // current screen density.
        headerParams.setMargins(ScreenUtils.dp2px(getActivity(), 15), ScreenUtils.dp2px(getActivity(), 10), 0, ScreenUtils.dp2px(getActivity(), 13));
        headerText.setLayoutParams(headerParams);
        headerText.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_333333));
        // The size is given in dip units, so the user's font-size setting does not scale this
        // text.
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        adapter.setHeaderView(headerText);
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Passing true keeps the full-screen overlay hidden, since the refresh header
                // already shows progress.
                loadTopics(true);
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the follow button reacts; clicks on other child views have no effect.
                if (view.getId() == R.id.tv_topic_follow_button) {
                    // With a live activity and no network, only a toast is shown and the row stays
                    // unchanged.
                    if (!ActivityUtils.isActivityDestroyed(getActivity()) && !NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.showToast(StringUtils.getString(R.string.network_check));
                        return;
                    }
                    // A signed-out user is sent to the login page, so no request is made and
                    // nothing changes locally.
                    if (!Preferences.isLogin()) {
                        PageJumpIn.jumpToLogin(getActivity());
                        return;
                    }

                    // The follow state and count change locally before the request completes.
                    // followTopic and unfollowTopic reload the list if the server does not confirm the change.
                    if (((TopicBean.TopicInfo) FollowTopicFragment.this.adapter.getData().get(position)).isCollected()) {
                        // The request is only queued here. Its callback runs later, after the flag
                        // and count below have already been changed.
                        unfollowTopic(((TopicBean.TopicInfo) FollowTopicFragment.this.adapter.getData().get(position)).getId());
                        ((TopicBean.TopicInfo) FollowTopicFragment.this.adapter.getData().get(position)).setCollected(false);
                        // getFocusCount holds a numeric string: for example "12" is parsed to 12,
                        // decremented to 11 and stored back as "11".
                        int count = Integer.parseInt(((TopicBean.TopicInfo) FollowTopicFragment.this.adapter.getData().get(position)).getFocusCount());
                        count--;
                        ((TopicBean.TopicInfo) FollowTopicFragment.this.adapter.getData().get(position)).setFocusCount(Integer.toString(count));
                    } else {
                        // Same pattern as the unfollow branch, but the count rises: for example
                        // "12" becomes "13".
                        followTopic(((TopicBean.TopicInfo) FollowTopicFragment.this.adapter.getData().get(position)).getId());
                        ((TopicBean.TopicInfo) FollowTopicFragment.this.adapter.getData().get(position)).setCollected(true);
                        int count = Integer.parseInt(((TopicBean.TopicInfo) FollowTopicFragment.this.adapter.getData().get(position)).getFocusCount());
                        count++;
                        ((TopicBean.TopicInfo) FollowTopicFragment.this.adapter.getData().get(position)).setFocusCount(Integer.toString(count));
                    }
                    // Redraws the whole list so the changed button state and count appear.
                    FollowTopicFragment.this.adapter.notifyDataSetChanged();
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener's own adapter parameter is shadowed, so the fragment's adapter is
                // read by qualified name and the tapped TopicInfo is passed along.
                PageJumpIn.jumpToTopicDetail(getActivity(), (TopicBean.TopicInfo) FollowTopicFragment.this.adapter.getData().get(position));
            }
        });
    }

    @Override
    public void onLazyLoad() {
        // The first fetch for this fragment is shown with the full-screen overlay rather than the
        // refresh header.
        super.onLazyLoad();

        loadTopics(false);
    }
    //关注的话题
    private void loadTopics(final boolean refresh) {
        // The same refresh flag decides whether the callbacks hide the overlay, so each show is
        // paired with a hide.
        if (!refresh) {
            showLoading();
        }

        ServiceGenerator.getApiService().getCollectionTopic().enqueue(new Callback<Bean<TopicBean>>() {
            @Override
            public void onResponse(Call<Bean<TopicBean>> call, Response<Bean<TopicBean>> response) {
                if (!refresh) {
                    hideLoading();
                }
                // A non-2xx status, a missing body or a code other than 1 counts as an error. It
                // closes the refresh header, shows a toast and keeps the current rows.
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 1) {
                    refreshLayout.finishRefresh();
                    showErrorToast();
                    return;
                }
                // showTopics closes the refresh header on this success path.
                showTopics(response.body().getData());
            }

            @Override
            public void onFailure(Call<Bean<TopicBean>> call, Throwable t) {
                if (!refresh) {
                    hideLoading();
                }
                // A transport failure closes the refresh header in both modes before showing the
                // toast.
                refreshLayout.finishRefresh();
                showErrorToast();
            }
        });
    }

    private void showErrorToast() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    private void showTopics(TopicBean topics) {
        // The header is closed before the null check, so a null payload still ends the refresh.
        refreshLayout.finishRefresh();
        if (topics == null) {
            return;
        }
        // isCollection chooses between the two header texts and, further down, whether rows hide
        // their follow button.
        if (topics.isCollection()) {
            headerText.setText( "我关注的话题");
        } else {
            headerText.setText( "快来关注一些有趣的话题吧～");
        }
        // An empty list clears the rows from the previous load.
        if (topics.getTopics() == null || topics.getTopics().size() <= 0) {
            adapter.setNewData(null);
            return;
        }

        // Set before setNewData so the new rows are drawn with it. An empty list returns above and
        // leaves the previous setting in place.
        adapter.setHideFollowButton(topics.isCollection());
        adapter.setNewData(topics.getTopics());
    }

    //关注话题
    private void followTopic(String cmsId) {
        // If the server does not confirm, the list is reloaded so the change made by the click
        // handler is undone.
        ServiceGenerator.getApiService().collectTopic(cmsId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // An accepted response needs no further work, because the click handler has
                // already updated the row.
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 1) {
                    showErrorToast();
                    loadTopics(true);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                // A transport failure is handled the same way as a rejected response.
                showErrorToast();
                loadTopics(true);
            }
        });
    }

    //取消关注话题
    private void unfollowTopic(String cmsId) {
        // Mirrors followTopic. Any unconfirmed result shows a toast and refetches the list, which
        // replaces the flag and count the click handler lowered.
        ServiceGenerator.getApiService().cancelCollection(cmsId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 1) {
                    showErrorToast();
                    loadTopics(true);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                showErrorToast();
                loadTopics(true);
            }
        });
    }

    @Override
    public boolean isRegisterEventBus() {
        // Returns true so that handleEvent receives the events that refetch the list.
        return true;
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void handleEvent(BaseEvent event) {
        // Only these three event types refetch, as a refresh without the overlay; every other
        // event type is ignored.
        if ("TYPE_TOPIC_DETAIL_FINISH".equals(event.type) || "TYPE_LOGIN_SUCCESS".equals(event.type) ||
                "TYPE_LOGOUT_SUCCESS".equals(event.type)) {
            loadTopics(true);
        }
    }
}
