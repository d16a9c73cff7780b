/*
 * Connects the topic search view to a TopicSearchModel it creates itself, and registers itself
 * with the view from the constructor. Each request gets a listener that turns the model's result
 * into one view call. Page "0" results replace the list or report a network error, while other
 * pages append or signal a load-more failure. Follow and unfollow failures both lead to
 * onCollectFailed.
 */
package com.elnevan.lite.ui.search.all.topic;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.impl.OnLoadListener;

public class TopicSearchPresenter implements TopicSearchContract.ITopicSearchPresenter {

    TopicSearchContract.ISearchView view;

    private TopicSearchModel model;

    public TopicSearchPresenter(TopicSearchContract.ISearchView view) {
        this.view = view;
        this.model = new TopicSearchModel();
        // Because setPresenter runs inside the constructor, the view holds the presenter as soon
        // as new returns, and the caller needs no reference.
        view.setPresenter(this);
    }

    @Override
    public void loadTopics(String keyword, String page) {
        model.searchTopics(keyword, page, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                view.hideLoading();
                // The string is compared, not a number; TopicFragment builds it with page + "", so
                // page 0 arrives as "0" and routes to showTopics.
                if ("0".equals(page)) {
                    view.showTopics((TopicBean) bean.getData());
                } else {
                    view.appendTopics((TopicBean) bean.getData());
                }
            }

            @Override
            public void onFailure(Throwable t, int code) {
                // hideLoading is called first on both the success and failure paths, before the
                // result is routed by page.
                view.hideLoading();
                if ("0".equals(page)) {
                    view.showNetworkError();
                } else {
                    view.onLoadMoreFailed();
                }
            }
        });
    }

    @Override
    public void collectTopic(String topicId) {
        model.collectTopic(topicId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                // The model only calls onSuccess for code 1, so this check repeats that rule.
                // A failure reloads the list, which the view flipped before the request.
                if(bean != null && bean.getCode() == 1){
                    view.onCollectSuccess();
                }
            }

            @Override
            public void onFailure(Throwable t, int code) {
                view.onCollectFailed();
            }
        });
    }

    @Override
    public void cancelCollection(String topicId) {
        model.cancelCollection(topicId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                // Same rules as collectTopic.
                if(bean != null && bean.getCode() == 1){
                    view.onCancelCollectSuccess();
                }
            }

            @Override
            public void onFailure(Throwable t, int code) {
                view.onCollectFailed();
            }
        });
    }
}
