/*
 * Shows a paged list of the accounts a user follows, or of that user's followers, picked by the
 * FORM_ID extra ("TYPE_FOLLOW" or "TYPE_FANS") for the user in USER_ID. onCreate builds a
 * FollowFansPresenter, which hands itself back through setPresenter, and then asks for page 0. The
 * presenter answers with showUserList for page 0 and with appendUserList or showLoadMoreError for
 * later pages. The page field is shared by the load-more listener, the error path and the login
 * refresh. Follow buttons change the row at once and ask the presenter to follow or unfollow,
 * while bus events from other screens reload the list or update the last opened row.
 */
package com.elnevan.lite.ui.personal.center.followfans;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FollowUserAdapter;
import com.elnevan.lite.bean.FollowUserList;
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

public class FollowFansActivity extends BaseTitleFullScreenActivity implements FollowFansContract.IFollowFansView {
    private View statusBarView;
    private RecyclerView recyclerView;
    boolean resumed;
    private TextView emptyNoticeView;
    private FollowFansContract.IFollowFansPresenter presenter;

    private FollowUserAdapter adapter;
    /**
     * Zero-based index of the last page requested, sent as a decimal string; load-more raises it
     * before each request and showLoadMoreError lowers it after a failure.
     */
    private int page;
    private String userId;
    private String formId;

    /**
     * Row last tapped to open a profile; it is the very object in the adapter's list, so
     * handleEvent can flip its follow flag and redraw that row.
     */
    private UserInfo selectedUser;

    /**
     * Inflated once with no parent and handed to the adapter only when the first page comes back
     * empty.
     */
    private View emptyView;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_fans);
        ButterKnife.bind(this);

        userId = getIntent().getStringExtra("USER_ID");
        formId = getIntent().getStringExtra("FORM_ID");
        // Without a list type there is nothing to load, so the screen closes before any view or
        // presenter is set up.
        if (TextUtils.isEmpty(formId)) {
            finish();
            return;
        }
        // The instance is not kept here: its constructor calls setPresenter, which must have run
        // before the loadList call below.
        new FollowFansPresenter(this);

        // initListeners needs the adapter and RecyclerView made in initViews, and
        // adjustStatusBarHeight needs statusBarView, so this order matters.
        initViews();
        initListeners();
        adjustStatusBarHeight();

        page = 0;
        presenter.loadList(formId, userId, "" + page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
        }
    }

    void initViews() {
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        emptyNoticeView = emptyView.findViewById(R.id.tv_empty_notice);
        titleView = findViewById(R.id.tvTitle);
        if ("TYPE_FOLLOW".equals(formId)) {
            emptyNoticeView.setText(getString(R.string.follow_no_data));
            // The first-person title is used only when someone is logged in and the stored user id
            // equals the USER_ID extra; otherwise the third-person title is shown.
            if (Preferences.getUserInfo() != null && Preferences.getUserId().equals(userId)) {
                titleView.setText("我的关注");
            } else {
                titleView.setText("ta的关注");
            }
        } else if ("TYPE_FANS".equals(formId)) {
            emptyNoticeView.setText(getString(R.string.fans_no_data));
            if (Preferences.getUserInfo() != null && Preferences.getUserId().equals(userId)) {
                titleView.setText("我的粉丝");
            } else {
                titleView.setText("ta的粉丝");
            }

        } else {
            // Any other type gets a blank title, and the presenter requests nothing for it either.
            titleView.setText("");
        }
        statusBarView = findViewById(R.id.status_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        adapter = new FollowUserAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    void adjustStatusBarHeight() {
        // Below API 21 the placeholder keeps its layout height; from 21 on it is sized to the
        // system status bar, under which the full-screen layout draws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = StatusBarUtil.getStatusBarHeight((Context) this);
        }
    }

    void initListeners() {
        // Opening a profile records the row, so follow changes made on that profile, arriving
        // later as events, can be mirrored here.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectedUser = (UserInfo) FollowFansActivity.this.adapter.getData().get(position);
                PageJumpIn.jumpToPersonalCenter(FollowFansActivity.this, (UserInfo) FollowFansActivity.this.adapter.getData().get(position));
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the follow button reacts; a guest is sent to login and an offline user gets
                // a toast, with the row left unchanged in both cases.
                if (view.getId() == R.id.tvFollow) {
                    if (Preferences.getUserInfo() == null) {
                        PageJumpIn.jumpToLogin(FollowFansActivity.this);
                    } else {
                        if (!NetworkUtils.isNetworkAvailable(FollowFansActivity.this)) {
                            ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                        } else {
                            // The row flips before the request returns: flag 1 means followed and
                            // becomes 0 with an unfollow call, and any other value becomes 1 with
                            // a follow call.
                            if (((UserInfo) FollowFansActivity.this.adapter.getData().get(position)).getCurrentFollowTarget() == 1) {
                                ((UserInfo) FollowFansActivity.this.adapter.getData().get(position)).setCurrentFollowTarget(0);
                                presenter.cancelFollow(((UserInfo) FollowFansActivity.this.adapter.getData().get(position)).getId());
                            } else {
                                ((UserInfo) FollowFansActivity.this.adapter.getData().get(position)).setCurrentFollowTarget(1);
                                presenter.follow(((UserInfo) FollowFansActivity.this.adapter.getData().get(position)).getId());
                            }
                            FollowFansActivity.this.adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with page at 1 this requests "2"; if that fails, showLoadMoreError sets
                // page back to 1, so the next attempt asks for "2" again.
                page++;
                presenter.loadList(formId, userId, "" + page);
            }
        }, recyclerView);
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // After login the list is emptied and fetched again from page 0.
        if (event != null && "TYPE_LOGIN_SUCCESS".equals(event.type)) {
            adapter.setNewData(null);
            page = 0;
            presenter.loadList(formId, userId, "" + page);
        } else if (event != null && "TYPE_ATTENTION_SUCCESS".equals(event.type)) {
            // Only the last opened profile row is updated, and only when the event data equals its
            // id.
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

    /**
     * Bound to R.id.iv_back by FollowFansActivity_ViewBinding rather than by ids in this
     * annotation.
     */
    @OnClick
    void back() {
        finish();
    }

    /**
     * Bound to R.id.img_search by FollowFansActivity_ViewBinding.
     */
    @OnClick
    void search() {
        PageJumpIn.jumpToSearch(FollowFansActivity.this);
    }

    @Override
    public void setPresenter(FollowFansContract.IFollowFansPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void showUserList(FollowUserList list) {
        // A null result leaves the list as it was; a null or empty inner list shows emptyView.
        if (list != null) {
            adapter.setNewData(list.getList());
            if (list.getList() == null || list.getList().size() == 0) {
                adapter.setEmptyView(emptyView);
            }
        }
    }

    @Override
    public void showNetworkError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void appendUserList(FollowUserList list) {
        // A null result or an empty page ends load-more, so no further pages are requested; page
        // is not rolled back here.
        if (list != null) {
            if (list.getList() == null || list.getList().size() <= 0) {
                adapter.loadMoreEnd(true);
            } else {
                adapter.addData(list.getList());
                adapter.loadMoreComplete();
            }
        } else {
            adapter.loadMoreEnd(true);
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void showLoadMoreError() {
        // The failed page is requested again when the footer is tapped.
        page--;
        adapter.loadMoreFail();
    }

    @Override
    public void onFollowSuccess() {
        // Follow and unfollow post the same event type with no data, so receivers cannot tell them
        // apart by the event.
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_LIST_FOLLOW";
        EventBusUtils.post(event);
    }

    @Override
    public void onCancelFollowSuccess() {
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_LIST_FOLLOW";
        EventBusUtils.post(event);
    }
}
