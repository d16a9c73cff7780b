/*
 * Connects the user list view to UserlistModel: the constructor creates the model and registers
 * itself with the view. Each request is then forwarded to the model, and its outcome is routed
 * back to a view callback. For list loads the page string picks the callback, "0" meaning a first
 * load.
 */
package com.elnevan.lite.ui.news.userlist;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.impl.OnLoadListener;

import java.util.List;

public class UserlistPresenter implements UserlistContract.IPresonallistPresenter {

    private UserlistContract.IPresonallistView view;

    private UserlistModel model;

    public UserlistPresenter(UserlistContract.IPresonallistView view) {
        this.view = view;
        model = new UserlistModel();
        view.setPresenter(this);
    }

    @Override
    public void loadUsers(String userId, final String pageIndex, String messageId) {

        model.loadUserList(userId, pageIndex, messageId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                view.hideLoading();
                // Example: page "0" goes to showUsers on success and showLoadError on failure;
                // page "3" goes to appendUsers or loadMoreFailed. In both cases the loading
                // indicator is hidden first.
                if ("0".equals(pageIndex)) {
                    view.showUsers((List<UserInfo>) bean.getData());
                } else {
                    view.appendUsers((List<UserInfo>) bean.getData());
                }
            }

            @Override
            public void onFailure(Throwable t, int error) {
                view.hideLoading();
                if ("0".equals(pageIndex)) {
                    view.showLoadError();
                } else {
                    view.loadMoreFailed();
                }
            }
        });
    }

    @Override
    public void followUser(String userId) {
        model.followUser(userId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                // Only code 1 counts as a successful follow; other codes and failures notify the
                // view of nothing.
                if (bean != null && bean.getCode() == 1) {
                    view.onFollowSuccess();
                }
            }

            @Override
            public void onFailure(Throwable t, int error) {
            }
        });
    }

    @Override
    public void unfollowUser(String userId) {
        model.unfollowUser(userId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                // Same rule as following: only code 1 reaches the view, and failures are ignored.
                if (bean != null && bean.getCode() == 1) {
                    view.onUnfollowSuccess();
                }
            }

            @Override
            public void onFailure(Throwable t, int error) {
            }
        });
    }
}
