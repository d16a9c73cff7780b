/*
 * Pairs the topic search view and presenter: the presenter loads or searches topics by string page
 * number, and the view receives its presenter, pages, empty or cleared states and failures.
 */
package com.elnevan.lite.ui.search.topic;

import com.elnevan.lite.bean.TopicBean;

public interface TopicSearchContract {
    interface ISearchView{
        void setPresenter(ITopicSearchPresenter presenter);
        void showResults(TopicBean bean);
        void showNetworkError();
        void onResultsEmpty();
        void onSearchCleared();
        void showMoreResults(TopicBean list);
        void showLoadMoreFailed();

        void hideLoading();
    }
    interface ITopicSearchPresenter{
        void loadTopics(String pageIndex);
        void searchTopics(String keyword,String pageIndex);

    }
}
