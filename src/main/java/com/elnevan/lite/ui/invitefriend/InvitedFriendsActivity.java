/*
 * Shows the paged list of invited friends and lets the user open a friend's profile or follow and
 * unfollow them. The activity is the view half of a view–presenter pair. It builds the presenter
 * and asks it for pages by number as a string. The presenter answers through showFriends for page
 * "0", and through appendFriends or loadMoreFailed for later pages. The page field is shared by
 * the load-more, refresh and result callbacks: it is raised before each load-more request, lowered
 * again on failure, and reset to zero by refresh and by each first page shown. Follow taps flip
 * the item's flag at once and leave the presenter to reload on failure.
 */
package com.elnevan.lite.ui.invitefriend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FriendsAdapter;
import com.elnevan.lite.bean.FriendsBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseCommonTitleActivity;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 邀请好友列表界面
 */
public class InvitedFriendsActivity extends BaseCommonTitleActivity implements InvitedFriendsContact.IInvitedFriendsView {
    //SmartRefreshLayout
    private SmartRefreshLayout refreshLayout;
    //presenter
    private InvitedFriendsContact.IInvitedFriendsPresenter presenter;
    //emptyView
    private View emptyView;
    //页码数
    private int page;
    //recyclerView
    private RecyclerView recyclerView;
    //适配器
    private FriendsAdapter adapter;

    /**
     * initView has to run before initPresenter, because the first load's callbacks use adapter and
     * refreshLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.activity_invited_friends);
        //初始化view
        initView();
        //初始化presenter
        initPresenter();
        //监听事件
        initListeners();
    }

    /**
     * 初始化presenter
     */
    private void initPresenter() {
        // The result is not assigned here: the constructor hands itself back through setPresenter,
        // which fills the presenter field before the next line uses it.
        new InvitedFriendsPresenter(this);
        // page still holds its default 0, so this sends "0" with isRefresh true, the only case in
        // which the presenter shows the loading dialog.
        presenter.loadFriends(page + "", true);
    }

    /**
     * 初始化view
     */
    private void initView() {
        //refreshLayout
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        //空布局实例化
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        //recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.friends_recycler);
        //设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //初始化适配器
        adapter = new FriendsAdapter();
        //设置适配器
        recyclerView.setAdapter(adapter);
        //设置标题
        setTitleText(StringUtils.getString(R.string.invited_friends));
    }

    /**
     * 初始化监听事件
     */
    private void initListeners() {
        //适配器监听事件
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is read before the branch. Only the profile branch checks it for null.
                FriendsBean.UsersBean bean = InvitedFriendsActivity.this.adapter.getData().get(position);
                //点击查看用户主页
                if (view.getId() == R.id.iv_friend_icon || view.getId() == R.id.tv_friend_nickname) {
                    if (bean != null) {
                        UserInfo u = new UserInfo();
                        u.setAvatar(bean.getAvatar());
                        u.setId(bean.getId());
                        u.setNickname(bean.getNickname());
                        PageJumpIn.jumpToPersonalCenter(InvitedFriendsActivity.this, u);
                    }
                } else if (view.getId() == R.id.tv_follow) {
                    // The login check comes before the network check, so a logged-out user goes to
                    // login even when offline.
                    if (!Preferences.isLogin()) {
                        PageJumpIn.jumpToLogin(InvitedFriendsActivity.this);
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(InvitedFriendsActivity.this)) {
                        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                        return;
                    }
                    //如果已关注该目标，再点击为取消关注
                    if (bean.getCurrentFollowTarget()) {
                        presenter.unfollowUser(bean.getId());
                        bean.setCurrentFollowTarget(false);
                    } else {//点击关注
                        presenter.followUser(bean.getId());
                        bean.setCurrentFollowTarget(true);
                    }
                    InvitedFriendsActivity.this.adapter.notifyDataSetChanged();
                }
            }
        });
        //设置上拉加载事件
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page is raised before the request and lowered again in loadMoreFailed. For
                // example, page 2 requests "3", and a failure sets it back to 2 so the retry asks
                // for "3" again.
                if (presenter != null) {
                    page++;
                    presenter.loadFriends(page + "", false);
                }
            }
        }, recyclerView);
        //SmartRefreshLayout下拉刷新监听事件
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //重置数据
                page = 0;
                // Page "0" goes through showFriends and replaces the list. isRefresh false skips
                // the loading dialog, since the pull-to-refresh header already shows progress.
                presenter.loadFriends(page + "", false);
            }
        });
    }

    /**
     * 设置presenter
     *
     * @param presenter
     */
    @Override
    public void setPresenter(InvitedFriendsContact.IInvitedFriendsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 显示邀请好友列表
     *
     * @param friendsBean
     */
    @Override
    public void showFriends(FriendsBean friendsBean) {
        // A first page replaces the list, so load-more goes on from it.
        page = 0;
        // Over-scroll drag stays off while more pages may follow, and is turned on only once the
        // list is known to end.
        refreshLayout.setEnableOverScrollDrag(false);
        //关闭刷新
        refreshLayout.finishRefresh();
        //初始化显示数据
        if (friendsBean != null) {
            if (friendsBean.getUsers() != null && friendsBean.getUsers().size() > 0) {
                adapter.setNewData(friendsBean.getUsers());
                // A first page with fewer than 20 users is taken as the whole list: 15 users ends
                // load-more here, while exactly 20 leaves it open for the next request to decide.
                if (friendsBean.getUsers().size() < 20) {
                    refreshLayout.setEnableOverScrollDrag(true);
                    adapter.loadMoreEnd(true);
                }
            } else {
                // An empty first page clears the data and shows emptyView alongside any header. A
                // null friendsBean changes nothing beyond ending the refresh.
                adapter.setNewData(null);
                adapter.setHeaderAndEmpty(true);
                adapter.setEmptyView(emptyView);
            }
        }
    }

    /**
     * 显示更多邀请好友列表
     *
     * @param friendsBean
     */
    @Override
    public void appendFriends(FriendsBean friendsBean) {
        // An empty page and a null result both end load-more in the same way, with over-scroll
        // drag turned back on.
        if (friendsBean != null) {
            if (friendsBean.getUsers() != null && friendsBean.getUsers().size() > 0) {
                adapter.addData(friendsBean.getUsers());
                adapter.loadMoreComplete();
            } else {
                refreshLayout.setEnableOverScrollDrag(true);
                adapter.loadMoreEnd(false);
            }
        } else {
            refreshLayout.setEnableOverScrollDrag(true);
            adapter.loadMoreEnd(false);
        }
    }

    /**
     * 显示loading框
     */
    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    /**
     * 隐藏loading框
     */
    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    /**
     * 显示网络请求错误
     */
    @Override
    public void showNetworkError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    /**
     * 上拉加载失败
     */
    @Override
    public void loadMoreFailed() {
        // Undoes the increment made in onLoadMoreRequested, so the failed page number is requested
        // again.
        page--;
        adapter.loadMoreFail();
    }

    /**
     * 是否激活滑动返回效果
     *
     * @return true：激活，false：关闭
     */
    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }
}
