/*
 * Shows a paged list of users tied to the MESSAGE_ID intent extra, with pull-to-refresh, load-more
 * and a follow toggle on each row. onCreate creates a UserlistPresenter, which registers itself
 * through setPresenter. It then wires the views and listeners and starts an automatic refresh
 * whose listener requests page 0. Results come back through the view callbacks: page 0 replaces
 * the adapter data and later pages are appended. The shared pageIndex counter is advanced by
 * load-more, reset by refresh and login, and stepped back when a load-more fails; event bus events
 * can also update the follow flag of the last user opened.
 */
package com.elnevan.lite.ui.news.userlist;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FollowUserAdapter;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StatusBarUtil;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * 用户列表
 */
public class UserlistActivity extends BaseTitleFullScreenActivity implements UserlistContract.IPresonallistView {

    private RecyclerView recyclerView;

    SmartRefreshLayout refreshLayout;

    private TextView titleView;

    private View statusBarView;

    /**
     * Taken from the MESSAGE_ID extra; when it is empty onCreate finishes the screen before any
     * load, so every presenter call receives a non-empty value.
     */
    String messageId;

    private FollowUserAdapter adapter;

    private View emptyView;

    private TextView emptyNoticeView;

    private UserlistContract.IPresonallistPresenter presenter;

    String userId;

    /**
     * Zero-based page last requested, sent to the presenter as a decimal string; "0" tells the
     * presenter to replace the list rather than append.
     */
    int pageIndex;

    //标记最后点击的用户
    UserInfo selectedUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);

        ButterKnife.bind(this);
        userId = Preferences.getUserId();
        if (getIntent() != null) {
            messageId = getIntent().getStringExtra("MESSAGE_ID");
        }

        // Finishing and returning here skips presenter and view setup, so no request is ever made.
        if (TextUtils.isEmpty(messageId)) {
            finish();
            return;
        }

        // The constructor passes itself to setPresenter, which fills the presenter field; this
        // must come before autoRefresh, whose refresh listener calls presenter.loadUsers.
        new UserlistPresenter(this);

        initViews();
        initListeners();
        initStatusBar();

        // 加载数据
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void initViews() {
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        emptyNoticeView = emptyView.findViewById(R.id.tv_empty_notice);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText("用户列表");

        statusBarView = findViewById(R.id.status_bar);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);

        adapter = new FollowUserAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A refresh always restarts at page 0, so the presenter answers with showUsers and
                // the list is replaced.
                pageIndex = 0;
                presenter.loadUsers(userId, pageIndex + "", messageId);
            }
        });
    }

    void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the placeholder view at the top is sized to the status bar
            // height.
            statusBarView.getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) this);
        }
    }

    void initListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Remembered so that follow changes reported by events after returning from the
                // personal center can be applied to this same list item.
                selectedUser = (UserInfo)UserlistActivity.this.adapter.getData().get(position);
                PageJumpIn.jumpToPersonalCenter(UserlistActivity.this,
                                    (UserInfo) UserlistActivity.this.adapter.getData().get(position));
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tvFollow) {
                    if (Preferences.getUserInfo() == null) {
                        // 当前没有登录就要跳转到登录页面
                        PageJumpIn.jumpToLogin(UserlistActivity.this);
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(UserlistActivity.this)) {
                        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                        return;
                    }

                    // The flag is flipped locally before the request and the list redrawn at once:
                    // 1 becomes 0 with an unfollow, any other value becomes 1 with a follow.
                    if (UserlistActivity.this.adapter.getData().get(position).getCurrentFollowTarget() == 1) {
                        UserlistActivity.this.adapter.getData().get(position).setCurrentFollowTarget(0);
                        presenter.unfollowUser(UserlistActivity.this.adapter.getData().get(position).getId());
                    } else {
                        UserlistActivity.this.adapter.getData().get(position).setCurrentFollowTarget(1);
                        presenter.followUser(UserlistActivity.this.adapter.getData().get(position).getId());
                    }
                    UserlistActivity.this.adapter.notifyDataSetChanged();
                }
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: after page 0 has loaded, the first load-more asks for "1"; if that
                // fails, loadMoreFailed steps the counter back so the retry asks for "1" again.
                pageIndex++;
                presenter.loadUsers(userId, pageIndex + "", messageId);
            }
        }, recyclerView);
    }

    @OnClick
    void back() {
        finish();
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // After a login the list is cleared and page 0 is reloaded under the newly stored user id.
        if (event != null && "TYPE_LOGIN_SUCCESS".equals(event.type)) {
            adapter.setNewData(null);
            userId = Preferences.getUserId();
            pageIndex = 0;
            presenter.loadUsers(userId, pageIndex + "", messageId);
        } else if (event != null && "TYPE_ATTENTION_SUCCESS"
                .equals(event.type)) {
            // Applies only when the event data equals the id of the last clicked user;
            // selectedUser is the adapter's own item, so redrawing shows the new flag.
            if (selectedUser != null && selectedUser.getId() != null
                && selectedUser.getId().equals(event.data)) {
                selectedUser.setCurrentFollowTarget(1);
                adapter.notifyDataSetChanged();
            }
        } else if (event != null && "TYPE_CANCEL_ATTENTION_SUCCESS"
                .equals(event.type)) {
            if (selectedUser != null && selectedUser.getId() != null
                && selectedUser.getId().equals(event.data)) {
                selectedUser.setCurrentFollowTarget(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void setPresenter(UserlistContract.IPresonallistPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void showUsers(List<UserInfo> users) {
        // Over-scroll drag is off after a first load and is turned back on by appendUsers when a
        // page comes back empty.
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.finishRefresh();
        adapter.setNewData(users);
        if (users == null || users.size() == 0) {
            adapter.setEmptyView(emptyView);
        }
    }

    @Override
    public void showLoadError() {
        refreshLayout.finishRefresh();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void appendUsers(List<UserInfo> users) {
        // A null or empty page ends loading more; a non-empty one is added and the footer is reset
        // for the next request.
        if (users != null && users.size() > 0) {
            adapter.addData(users);
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd(true);
            refreshLayout.setEnableOverScrollDrag(true);
        }
    }

    @Override
    public void loadMoreFailed() {
        // Undoes the increment made in onLoadMoreRequested so the failed page is requested again.
        pageIndex--;
        adapter.loadMoreFail();
    }

    @Override
    public void onFollowSuccess() {
        // Follow and unfollow post the same TYPE_LIST_FOLLOW event type with no data set here.
        BaseEvent baseEvent = EventFactory.createEvent();
        baseEvent.type = "TYPE_LIST_FOLLOW";
        EventBusUtils.post(baseEvent);
    }

    @Override
    public void onUnfollowSuccess() {
        BaseEvent baseEvent = EventFactory.createEvent();
        baseEvent.type = "TYPE_LIST_FOLLOW";
        EventBusUtils.post(baseEvent);
    }
}
