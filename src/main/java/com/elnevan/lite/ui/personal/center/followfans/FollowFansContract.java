/*
 * Defines the two sides of the follow/fans screen: a view that shows lists, errors and follow
 * results, and a presenter that loads pages and changes follow state. The presenter reaches the
 * view through setPresenter, and pages travel as decimal strings.
 */
package com.elnevan.lite.ui.personal.center.followfans;

import com.elnevan.lite.bean.FollowUserList;

public interface FollowFansContract {

    interface IFollowFansView {
        void setPresenter(IFollowFansPresenter presenter);

        void showLoading();

        void hideLoading();

        void showUserList(FollowUserList list);

        void showNetworkError();

        void appendUserList(FollowUserList list);

        void showLoadMoreError();

        void onFollowSuccess();

        void onCancelFollowSuccess();
    }

    interface IFollowFansPresenter {
        void loadList(String formId, String userId, String page);

        void follow(String userId);

        void cancelFollow(String userId);
    }
}
