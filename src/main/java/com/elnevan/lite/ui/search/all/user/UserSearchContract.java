/*
 * Pairs the user search view and presenter: the view receives its presenter, results and failures,
 * and the presenter takes search, follow and unfollow calls with page numbers as strings.
 */
package com.elnevan.lite.ui.search.all.user;

import com.elnevan.lite.bean.FollowUserList;

public interface UserSearchContract {
    interface ISearchView {
        void setPresenter(ISearchPresenter presenter);

        void showResults(FollowUserList list);

        void showNetworkError();

        void showMoreResults(FollowUserList list);

        void showLoadMoreFailed();

        void hideLoading();

        void showFollowFailed();
    }

    interface ISearchPresenter {
        void searchUsers(String keyword, String pageIndex);

        void follow(String userId);

        void unfollow(String userId);
    }
}
