/*
 * Connects the topic search view to TopicSearchModel. The constructor creates the model and then
 * registers itself with the view. Each search or load call forwards to the model with a listener
 * that hides the loading indicator and routes the result to the view. Page "0" is treated as a
 * fresh query, so its data replaces the list or shows a network error, while any other page
 * appends results or reports a failed load-more.
 */
package com.elnevan.lite.ui.search.topic;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.impl.OnLoadListener;

public class TopicSearchPresenter implements TopicSearchContract.ITopicSearchPresenter {
    TopicSearchContract.ISearchView searchView;
    private TopicSearchModel searchModel;
    public TopicSearchPresenter(TopicSearchContract.ISearchView topicSearchView){
        this.searchView = topicSearchView;
        searchModel = new TopicSearchModel();
        // Registration comes last, so the view only ever receives a presenter whose model already
        // exists.
        this.searchView.setPresenter(this);
    }

    @Override
    public void searchTopics(String key,final String page) {
        searchModel.searchTopics(key, page, new OnLoadListener() {
            @Override
            public void onSuccess(Bean data) {
                searchView.hideLoading();
                // The match is on the exact string "0", so "00" counts as a later page. Calling
                // equals on the literal means a null page is treated as a later page instead of
                // throwing.
                if ("0".equals(page))
                    searchView.showResults((TopicBean) data.getData());
                else
                    searchView.showMoreResults((TopicBean) data.getData());
            }

            @Override
            public void onFailure(Throwable error, int code) {
                searchView.hideLoading();
                if ("0".equals(page))
                    searchView.showNetworkError();
                else
                    searchView.showLoadMoreFailed();
            }
        });
    }

    @Override
    public void loadTopics(final String page) {
        // Routing is the same as in searchTopics, but no search key is sent to the model.
        searchModel.loadTopics(page, new OnLoadListener() {
            @Override
            public void onSuccess(Bean data) {
                searchView.hideLoading();
                if ("0".equals(page))
                    searchView.showResults((TopicBean) data.getData());
                else
                    searchView.showMoreResults((TopicBean) data.getData());
            }

            @Override
            public void onFailure(Throwable error, int code) {
                searchView.hideLoading();
                if ("0".equals(page))
                    searchView.showNetworkError();
                else
                    searchView.showLoadMoreFailed();
            }
        });
    }

    /**
     * Unlike the inline listeners, this one notifies the view only when the bean is non-null and
     * its code is 1. Every failure is ignored.
     */
    static class SearchClearedListener
      implements OnLoadListener
    {
      TopicSearchPresenter presenter;

      public void onFailure(Throwable error, int code)
      {
      }

      public void onSuccess(Bean bean)
      {
        if ((bean != null) && (bean.getCode() == 1)) {
          this.presenter.searchView.onSearchCleared();
        }
      }
    }

    static class ResultsEmptyListener
      implements OnLoadListener
    {
      TopicSearchPresenter presenter;

      public void onFailure(Throwable error, int code) {}

      public void onSuccess(Bean bean)
      {
        if ((bean != null) && (bean.getCode() == 1)) {
          this.presenter.searchView.onResultsEmpty();
        }
      }
    }
}
