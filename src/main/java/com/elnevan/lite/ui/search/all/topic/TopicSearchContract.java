/*
 * Defines the two-way contract for topic search: the view asks the presenter for searches and
 * follow toggles, and the presenter reports results, failures and load-more outcomes back to the
 * view.
 */
package com.elnevan.lite.ui.search.all.topic;

import com.elnevan.lite.bean.TopicBean;

public interface TopicSearchContract {
    interface ITopicSearchPresenter {
        /**
         * The page is a decimal string, and "0" marks a fresh search.
         */
        void loadTopics(String keyword, String page);

        void collectTopic(String topicId);

        void cancelCollection(String topicId);
    }

    interface ISearchView {

        void setPresenter(ITopicSearchPresenter iHomePageUserPresenter);

        void showTopics(TopicBean video);

        void appendTopics(TopicBean video);

        void onCollectSuccess();

        void onCancelCollectSuccess();

        void onCollectFailed();

        void showNetworkError();

        void hideLoading();

        void onLoadMoreFailed();
    }
}
