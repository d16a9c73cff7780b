/*
 * Defines the view and presenter roles for feed search. The presenter loads pages and sends like,
 * follow and play-count requests, and the view receives results, appended pages and failures.
 */
package com.elnevan.lite.ui.search.all.feed;

import com.elnevan.lite.bean.FeedListBean;

import java.util.List;

/**
 * Contract between view & presenter for fragments in search page.
 */

public interface FeedSearchContract {
    interface ISearchView {
        void setPresenter(ISearchPresenter presenter);
        void showSearchResult(List<FeedListBean> dataList);
        void appendSearchResult(List<FeedListBean> dataList);
        void showNetworkError();
        void showLoadMoreFailed();
        void onSearchFinished();
    }

    interface ISearchPresenter {
        /**
         * FeedFragment passes the search keyword as the first argument and the page index, as a
         * string, as the second.
         */
        public void loadFeeds(String type, String year);
        public void attentionUser(String uid, String tuid);
        public void cancelAttentionUser(String uid, String tuid);
        public void praiseFeed(String feedId, String imeiUid);
        public void cancelPraiseFeed(String feedId, String planph, String imeiUid);
        public void praiseChainFeed(String feedId);
        public void cancelChainPraise(String feedId);
        public void recordPlay(String videoId);
    }
}
