/*
 * Defines the two-way contract of the home feed list. The presenter takes user ids, paging values
 * and feed or comment ids as strings, sends them to the server asynchronously, and answers later
 * through the view's callbacks, such as onFeedsLoaded or onRefreshError.
 */
package com.elnevan.lite.ui.home;

import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.FollowUserList;
import com.elnevan.lite.bean.GuideBean;

import java.util.List;

/**
 * The home feed list: its view (HomeListFragment) and its presenter (HomePresenter).
 */
public interface HomeContract {

    /**
     * HomePresenter passes itself in through setPresenter from its own constructor, and wraps each
     * feed load in showLoading and hideLoading.
     */
    interface IHomeView {

        void setPresenter(IHomePresenter presenter);

        void onFeedsLoaded(List<FeedListBean> feeds);

        void onRefreshError();

        void onFollowUsers(FollowUserList followUserList);

        void onRecommendEmpty();

        void showRecommend(GuideBean guideBean);

        void hideRecommendBar();

        void onNetworkError();

        void showLoading();

        void hideLoading();

        void onRetry();
    }

    interface IHomePresenter {

        /**
         * HomePresenter sends the device imei in the request along with these four values.
         */
        void getHomeData(String userId, String pageSize, String listType, String lastFeedId);

        void getFollowUsers(String userId, String page);

        void loadRecommend(String userId, String source);

        void followUser(String uid);

        void unfollowUser(String uid);

        void praiseFeed(String feedId, String userId);

        void praiseAdFeed(String feedId);

        void likeFeed(String feedId);

        void cancelLikeFeed(String feedId);

        void dislikeFeed(String feedId, String userId, String imei);

        void dislikeAdFeed(String feedId);

        void praiseComment(String feedId, String commentId);

        void cancelPraiseComment(String feedId, String commentId);

        void reportFeed(String feedId);

        void blockUser(String uid);
    }
}
