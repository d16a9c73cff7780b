/*
 * Pairs the user list screen with its presenter: the view hands the presenter load and follow
 * requests, and the presenter answers through the view callbacks, appending when the page string
 * is not "0".
 */
package com.elnevan.lite.ui.news.userlist;

import com.elnevan.lite.bean.UserInfo;

import java.util.List;

public interface UserlistContract {

    interface IPresonallistPresenter {
        void loadUsers(String userId, String pageIndex, String messageId);

        void followUser(String userId);

        void unfollowUser(String userId);
    }

    interface IPresonallistView {
        void setPresenter(IPresonallistPresenter presenter);

        void hideLoading();

        void showUsers(List<UserInfo> users);

        void appendUsers(List<UserInfo> users);

        void showLoadError();

        void loadMoreFailed();

        void onFollowSuccess();

        void onUnfollowSuccess();
    }
}
