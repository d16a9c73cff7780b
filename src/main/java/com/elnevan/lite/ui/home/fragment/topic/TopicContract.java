package com.elnevan.lite.ui.home.fragment.topic;

import com.elnevan.lite.bean.BannerBean;
import com.elnevan.lite.bean.TopicBean;

/**
 * The topic page: the view the listeners of this package report to, and its presenter.
 */
public interface TopicContract {

    interface ITopicView {

        void showBanner(BannerBean bannerBean);

        void finishLoading();

        void startLoading();

        void finishRefresh();

        void loadFirstPageFailed();

        void loadMoreFailed();

        void showTopics(TopicBean topicBean);

        void showMoreTopics(TopicBean topicBean);
    }

    interface ITopicPresenter {
    }
}
