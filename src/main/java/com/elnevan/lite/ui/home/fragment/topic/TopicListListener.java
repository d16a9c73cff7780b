/*
 * Routes a topic-list load result to the presenter's view, choosing first-page or next-page
 * handling by whether page equals the string "0". A result with code 1 shows or appends the
 * topics. A null result, any other code, or a failure reports the matching load failure instead.
 */
package com.elnevan.lite.ui.home.fragment.topic;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.impl.OnLoadListener;

/**
 * @describe 首页Fragment中话题接口监听
 */

class TopicListListener implements OnLoadListener {

    String page;
    boolean refresh;
    TopicPresenter presenter;

    @Override
    public void onSuccess(Bean result) {
        // Only a pull-to-refresh of the first page closes the refresh header here, even when the
        // result then fails; onFailure closes it in every case.
        if ("0".equals(page) && refresh) {
            presenter.topicView.finishRefresh();
        }
        if (result == null || result.getCode() != 1) {
            if ("0".equals(page)) {
                presenter.topicView.loadFirstPageFailed();
            } else {
                presenter.topicView.loadMoreFailed();
            }
            return;
        }
        if ("0".equals(page)) {
            presenter.topicView.showTopics((TopicBean) result.getData());
        } else {
            presenter.topicView.showMoreTopics((TopicBean) result.getData());
        }
    }

    @Override
    public void onFailure(Throwable t, int code) {
        presenter.topicView.finishRefresh();

        if ("0".equals(page)) {
            presenter.topicView.loadFirstPageFailed();
        } else {
            presenter.topicView.loadMoreFailed();
        }
    }

}
