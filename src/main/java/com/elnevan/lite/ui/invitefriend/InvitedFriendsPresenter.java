/*
 * Sits between the invited-friends view and the model: it starts requests and turns each result
 * into one view call. Page "0" is treated as the first page. Its results go to showFriends or
 * showNetworkError, while other pages go to appendFriends or loadMoreFailed. A result whose Bean
 * code is not 1 counts as a failure even when the HTTP call succeeded. Follow and unfollow results
 * trigger a silent reload of page "0" when they fail.
 */
package com.elnevan.lite.ui.invitefriend;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FriendsBean;
import com.elnevan.lite.impl.OnLoadListener;

/**
 * 邀请好友列表界面Presenter层
 */
public class InvitedFriendsPresenter implements InvitedFriendsContact.IInvitedFriendsPresenter {
    //model层实例对象
    private InvitedFriendsModel model;
    //view层实例对象
    private InvitedFriendsContact.IInvitedFriendsView view;

    /**
     * 构造方法
     */
    public InvitedFriendsPresenter(InvitedFriendsContact.IInvitedFriendsView view) {
        this.view = view;
        model = new InvitedFriendsModel();
        // Registering with the view here is what fills the view's presenter field, so the view may
        // call the presenter right after construction.
        this.view.setPresenter(this);
    }

    /**
     * 加载好友列表
     *
     * @param page
     * @param isRefresh
     */
    @Override
    public void loadFriends(final String page, boolean isRefresh) {
        // The loading dialog is shown only for the initial load. Refresh and reloads pass
        // isRefresh false and show no dialog.
        if ("0".equals(page) && isRefresh) {
            view.showLoading();
        }
        model.getInvitedFriends(page, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                // On success, hideLoading runs only for page "0", the only page that can have
                // shown the dialog.
                if ("0".equals(page)) {
                    view.hideLoading();
                }
                // A null bean or a code other than 1 takes the error path for the page in
                // question.
                if (bean == null || bean.getCode() != 1) {
                    if ("0".equals(page)) {
                        view.showNetworkError();
                    } else {
                        view.loadMoreFailed();
                    }
                } else {
                    if ("0".equals(page)) {
                        view.showFriends((FriendsBean) bean.getData());
                    } else {
                        view.appendFriends((FriendsBean) bean.getData());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int code) {
                // Unlike onSuccess, failure hides the loading dialog for every page.
                view.hideLoading();
                if ("0".equals(page)) {
                    view.showNetworkError();
                } else {
                    view.loadMoreFailed();
                }
            }
        });
    }

    /**
     * 关注某个用户
     *
     * @param userId
     */
    @Override
    public void followUser(String userId) {
        // The view has already updated its follow flag; on failure the list is reloaded from the server.
        model.followUser(userId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                // bean is non-null here because the model calls onSuccess only with a body. A code
                // other than 1 triggers the same reload as a network failure.
                if (bean.getCode() != 1) {
                    loadFriends("0", false);
                }
            }

            @Override
            public void onFailure(Throwable t, int code) {
                loadFriends("0", false);
            }
        });
    }

    /**
     * 取消关注某个用户
     *
     * @param userId
     */
    @Override
    public void unfollowUser(String userId) {
        // Mirrors followUser: any failure reloads page "0" so the flag the view already cleared is
        // replaced by server data.
        model.unfollowUser(userId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                if (bean.getCode() != 1) {
                    loadFriends("0", false);
                }
            }

            @Override
            public void onFailure(Throwable t, int code) {
                loadFriends("0", false);
            }
        });
    }
}
