/*
 * Shows paged user search results, lets the user follow or unfollow a row, and opens a tapped
 * user's personal center. Keywords arrive as TYPE_SEARCH events in handleEvent and are searched
 * only while the fragment is visible; searchIfNeeded skips a keyword equal to lastKeyword. All
 * requests go through the presenter field, which is set during initViews, so searches need
 * onCreateView to have run first. Page 0 comes back through showResults and later pages through
 * showMoreResults, with pageIndex holding the page last requested.
 */
package com.elnevan.lite.ui.search.all.user;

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
import com.elnevan.lite.adapter.FollowUserAdapter;
import com.elnevan.lite.bean.FollowUserList;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseFragment;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;

public class UserFragment extends BaseFragment implements UserSearchContract.ISearchView {


    private RecyclerView recyclerView;
    private FollowUserAdapter adapter;
    private String keyword;
    /**
     * Row last opened from the list; follow events whose data equals its id update it in place.
     */
    UserInfo selectedUser;
    /**
     * Load more adds one before its request and showLoadMoreFailed subtracts one again; every
     * fresh search resets it to 0.
     */
    private int pageIndex;
    private UserSearchContract.ISearchPresenter presenter;
    private View emptyView;
    /**
     * Keyword of the last first-page search; cleared on a network error and on an empty
     * TYPE_SEARCH so the same keyword can run again.
     */
    private String lastKeyword;
    /**
     * Mirrors setUserVisibleHint; a keyword that arrives while this is false waits until the
     * fragment becomes visible.
     */
    private boolean userVisible;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initViews(inflater, container);

    }
    View initViews(LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new FollowUserAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        initPresenter();
        initListeners();

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ask the search page to hide the soft keyboard
                BaseEvent event1 = EventFactory.createEvent();
                event1.type = "TYPE_SEARCH_CLOSE_KEYBOARD";
                EventBusUtils.post(event1);
                // Returning false leaves the touch unconsumed, so the list still scrolls.
                return false;
            }
        });
        return view;
    }

    void initPresenter() {
        // the presenter hands itself back through setPresenter
        new UserSearchPresenter(this);
    }

    void initListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The object comes from the adapter's own data, so changing it later and redrawing
                // updates this row.
                selectedUser = adapter.getData().get(i);
                PageJumpIn.jumpToPersonalCenter(getActivity(), adapter.getData().get(i));
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tvFollow:
                        // Without a logged-in user the row stays unchanged and the login page
                        // opens instead.
                        if (Preferences.getUserInfo() == null) {
                            PageJumpIn.jumpToLogin(getActivity());

                            return;
                        }
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                            return;
                        }
                        // A value of 1 means followed and 0 means not. The row flips before the
                        // request is sent, so the button changes immediately; a failed request
                        // reloads the list.
                        if (adapter.getData().get(position).getCurrentFollowTarget() == 1) {
                            adapter.getData().get(position).setCurrentFollowTarget(0);
                            presenter.unfollow(adapter.getData().get(position).getId());

                        } else {
                            adapter.getData().get(position).setCurrentFollowTarget(1);
                            presenter.follow(adapter.getData().get(position).getId());
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: after pages 0 and 1, this asks for page 2; if that fails,
                // showLoadMoreFailed puts pageIndex back to 1 so the next scroll asks for page 2
                // again.
                pageIndex++;
                presenter.searchUsers(keyword, pageIndex + "");
            }
        }, recyclerView);
    }

    @Override
    public boolean useLazyLoad() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A keyword stored by handleEvent while hidden is searched now.
        if (!isVisibleToUser) {
            userVisible = false;
        } else {
            userVisible = true;
            searchIfNeeded();
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // A non-empty keyword is stored and searched if visible; an empty or null one clears the
        // keyword, lastKeyword and the rows.
        if (event != null && event.type.equals("TYPE_SEARCH")) {
            if (!TextUtils.isEmpty((String) event.data)) {
                keyword = (String) event.data;
                if (userVisible) {
                    searchIfNeeded();
                }
            } else {
                keyword = null;
                lastKeyword = null;
                adapter.setNewData(null);
                if (adapter.getEmptyView() != null) {
                    ((FrameLayout) adapter.getEmptyView()).removeAllViews();
                }

            }
        } else if (event != null && "TYPE_LOGIN_SUCCESS".equals(event.type)) {

            // Reloads page 0 with the current keyword; showResults clears the rows again if that
            // keyword is empty.
            adapter.setNewData(null);
            pageIndex = 0;
            presenter.searchUsers(keyword, pageIndex + "");

        } else if (event != null && "TYPE_ATTENTION_SUCCESS".equals(event.type)) {
            // Only the remembered row changes, and only when the event data equals its id.
            if (selectedUser != null && selectedUser.getId() != null && selectedUser.getId().equals(event.data)) {
                selectedUser.setCurrentFollowTarget(1);
                adapter.notifyDataSetChanged();

            }
        } else if (event != null && "TYPE_CANCEL_ATTENTION_SUCCESS".equals(event.type)) {
            if (selectedUser != null && selectedUser.getId() != null && selectedUser.getId().equals(event.data)) {
                selectedUser.setCurrentFollowTarget(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // searches from the first page unless this keyword was already searched
    void searchIfNeeded() {
        // Example: after "abc" was searched, another TYPE_SEARCH "abc" returns here, while "abd"
        // passes and restarts at page 0.
        if (!TextUtils.isEmpty(lastKeyword) && lastKeyword.equals(keyword)) {
            return;
        }
        if (!TextUtils.isEmpty(keyword)) {
            lastKeyword = keyword;
            pageIndex = 0;
            presenter.searchUsers(keyword, pageIndex + "");
        }
    }

    @Override
    public void setPresenter(UserSearchContract.ISearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showResults(FollowUserList list) {
        // A null list leaves the rows as they were; an empty or missing user list clears them and
        // shows emptyView.
        if (list != null) {
            adapter.setNewData(list.getList());
            if (list.getList() == null || list.getList().size() == 0) {
                adapter.setEmptyView(emptyView);
            }
        }


        // A response arriving after the keyword was cleared is discarded, so it cannot refill an
        // emptied search.
        if (TextUtils.isEmpty(keyword)) {

            adapter.setNewData(null);
            if (adapter.getEmptyView() != null) {
                ((FrameLayout) adapter.getEmptyView()).removeAllViews();
            }
        }
    }

    @Override
    public void showNetworkError() {
        // Forget the last keyword so that submitting it again searches anew.
        lastKeyword = null;
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void showMoreResults(FollowUserList list) {
        // A null or empty page ends paging with loadMoreEnd(true); a non-empty page is appended
        // and loading may continue.
        if (list != null) {
            if (list.getList() != null && list.getList().size() > 0) {
                adapter.addData(list.getList());
                adapter.loadMoreComplete();
            } else {
                adapter.loadMoreEnd(true);
            }
        } else {
            adapter.loadMoreEnd(true);
        }
    }

    @Override
    public void showLoadMoreFailed() {
        // Undoes the increment made in onLoadMoreRequested, so the retry asks for the same page.
        pageIndex--;
        adapter.loadMoreFail();
    }

    @Override
    public void showFollowFailed() {
        // The row flipped before the request, so the first page loads again to show the server's
        // follow state.
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
        pageIndex = 0;
        presenter.searchUsers(keyword, pageIndex + "");
    }

    @Override
    public void hideLoading() {

    }
}
