/*
 * Runs a topic search screen: a list of matching topics whose follow buttons can be toggled, fed
 * by TopicSearchPresenter. The search keyword arrives through "TYPE_SEARCH" bus events, and
 * requestSearch loads page 0 only while the fragment is visible and the keyword differs from the
 * last one searched. The presenter answers with showTopics for page 0 and appendTopics for later
 * pages, or with showNetworkError and onLoadMoreFailed when a request fails. The page counter is
 * shared by load-more, the reload after a failed follow, and login or detail-finish events, and
 * each of these writes it before calling loadTopics.
 */
package com.elnevan.lite.ui.search.all.topic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.TopicSearchAdapter;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseFragment;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;

public class TopicFragment extends BaseFragment implements TopicSearchContract.ISearchView {

    /**
     * Text from the latest non-empty "TYPE_SEARCH" event; set to null when an empty search
     * arrives.
     */
    private String keyword;
    /**
     * Last keyword requestSearch actually sent; it is cleared on a network error or an empty
     * search so the same text can run again.
     */
    private String lastKeyword;

    /**
     * Zero-based page index, sent to the presenter as a decimal string; 0 replaces the list and
     * any other value appends to it.
     */
    private int page;

    private RecyclerView recyclerView;
    private TopicSearchAdapter adapter;

    private TopicSearchContract.ITopicSearchPresenter presenter;
    private View emptyView;

    /**
     * Mirrors setUserVisibleHint; while false a new keyword is only stored, and the search waits
     * until the fragment becomes visible.
     */
    private boolean visible;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // initViews must run before initListeners because the listeners attach to the adapter and
        // list it creates.
        initViews(view);
        initPresenter();
        initListeners();
        return view;
    }

    void initViews(View view) {
        // Inflated without a parent; it is handed to the adapter only when page 0 returns no
        // topics.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, null);
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new TopicSearchAdapter(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Any touch on the list posts an event asking to close the keyboard; returning false lets
        // scrolling and item clicks go on as usual.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                BaseEvent event1 = EventFactory.createEvent();
                event1.type = "TYPE_SEARCH_CLOSE_KEYBOARD";
                EventBusUtils.post(event1);
                return false;
            }
        });
    }

    void initPresenter() {
        // the presenter hands itself back through setPresenter
        new TopicSearchPresenter(this);
    }

    void initListeners() {
        // Opens the detail screen for the tapped topic; the cast relies on every adapter item
        // being a TopicInfo.
        adapter.setOnItemClickListener((adapter1, view, position) -> PageJumpIn.jumpToTopicDetail(getActivity(), (TopicBean.TopicInfo) adapter.getData().get(position)));

        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            // Only the follow button is handled; a user who is not logged in is sent to login, and
            // without a network the toast shows; in both cases the item is left unchanged.
            if (view.getId() == R.id.tv_topic_follow_button) {
                if(Preferences.getUserInfo() == null) {
                    PageJumpIn.jumpToLogin(getContext());
                    return;
                }else {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                        return;
                    }
                }
                // The collected flag is flipped before the request is sent. A failed request
                // reloads the list through onCollectFailed.
                if (((TopicBean.TopicInfo) adapter.getData().get(position)).isCollected()) {
                    ((TopicBean.TopicInfo) adapter.getData().get(position)).setCollected(false);
                    presenter.cancelCollection(((TopicBean.TopicInfo) adapter.getData().get(position)).getId());
                } else {
                    ((TopicBean.TopicInfo) adapter.getData().get(position)).setCollected(true);
                    presenter.collectTopic(((TopicBean.TopicInfo) adapter.getData().get(position)).getId());
                }

                // Redraws the list right away so the button shows the new state before the server
                // answers.
                adapter.notifyDataSetChanged();
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request, so after page 0 the next call asks for
                // "1"; if that fails, onLoadMoreFailed lowers it back to 0 and the retry asks for
                // "1" again.
                page++;
                presenter.loadTopics(keyword, page + "");
            }
        }, recyclerView);
    }


    @Override
    public void setPresenter(TopicSearchContract.ITopicSearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showTopics(TopicBean topics) {
        if (topics != null) {
            adapter.setNewData(topics.getTopics());

            if (topics.getTopics() == null || topics.getTopics().size() == 0) {
                adapter.setEmptyView(emptyView);
            }

        }

        // Runs after the data is set: if the keyword was cleared while the request was pending,
        // the result is discarded and the empty view's children are removed, so a blank search
        // shows neither topics nor the empty message.
        if (TextUtils.isEmpty(keyword)) {
            adapter.setNewData(null);
            if (adapter.getEmptyView() != null) {
                ((FrameLayout) adapter.getEmptyView()).removeAllViews();
            }
        }
    }

    @Override
    public void appendTopics(TopicBean topics) {
        if (topics != null) {
            // A non-empty page is appended and the load-more footer reset; an empty or null page
            // ends load-more, and passing true to loadMoreEnd hides the end footer.
            if (topics.getTopics() != null && topics.getTopics().size() > 0) {
                adapter.addData(topics.getTopics());
                adapter.loadMoreComplete();
            } else {
                adapter.loadMoreEnd(true);
            }
        } else {
            adapter.loadMoreEnd(true);
        }
    }

    @Override
    public void hideLoading() {

    }

    /**
     * Nothing is needed on success because the item was already flipped and redrawn before the
     * request.
     */
    @Override
    public void onCollectSuccess() {

    }

    @Override
    public void onCancelCollectSuccess() {

    }

    @Override
    public void onCollectFailed() {
        // The first page loads again to show the server's follow state.
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
        // Resetting page to 0 makes the presenter route the answer to showTopics, which replaces
        // the list instead of appending to it, and restarts load-more from the first page.
        page = 0;
        presenter.loadTopics(keyword, page + "");
    }

    @Override
    public void showNetworkError() {
        // Forget the last keyword so that submitting it again searches anew.
        lastKeyword = null;
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void onLoadMoreFailed() {
        // Step back so that a retry asks for the same page again.
        page--;
        adapter.loadMoreFail();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            visible = false;
        } else {
            // Becoming visible runs requestSearch, which does nothing if this keyword has already
            // been searched.
            visible = true;
            requestSearch();
        }
    }

    @Override
    public void handleEvent(BaseEvent baseEvent) {
        super.handleEvent(baseEvent);
        // A non-empty keyword is stored and searched at once if visible; an empty one clears both
        // keywords and the list.
        if (baseEvent != null && baseEvent.type.equals("TYPE_SEARCH")) {
            if (!TextUtils.isEmpty((String) baseEvent.data)) {
                keyword = (String) baseEvent.data;
                if (visible)
                    requestSearch();
            } else {
                keyword = null;
                lastKeyword = null;
                adapter.setNewData(null);
                if (adapter.getEmptyView() != null) {
                    ((FrameLayout) adapter.getEmptyView()).removeAllViews();
                }
            }
        }

        // After a login or a return from topic detail, the list is cleared and page 0 reloads with
        // the current keyword so follow states match the server.
        if (baseEvent != null && ("TYPE_LOGIN_SUCCESS".equals(baseEvent.type) || "TYPE_TOPIC_DETAIL_FINISH".equals(baseEvent.type))) {
            adapter.setNewData(null);
            page = 0;
            presenter.loadTopics(keyword, page + "");
        }

    }

    /**
     * Example: after "cat" is searched, making the tab visible again with "cat" does nothing,
     * while "dog" sets lastKeyword, resets page to 0 and loads.
     */
    void requestSearch() {
        // skip a keyword that was already searched
        if(!TextUtils.isEmpty(lastKeyword) && lastKeyword.equals(keyword)) {
            return;
        }

        if (!TextUtils.isEmpty(keyword)) {
            lastKeyword = keyword;
            page = 0;
            presenter.loadTopics(keyword, "" + page);
        }
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }
}
