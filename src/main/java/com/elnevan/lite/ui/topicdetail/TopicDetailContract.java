/*
 * Defines the two sides of the topic detail screen: a view that the presenter drives with loading,
 * first-page, appended-page and failure callbacks, and a presenter whose methods start network
 * actions. The presenter hands itself to the view through setPresenter when it is created.
 */
package com.elnevan.lite.ui.topicdetail;

import com.elnevan.lite.bean.TopicDetailBean;

/**
 * 话题详情模块
 */

public interface TopicDetailContract {

    interface ITopicDetailView {

        void setPresenter(ITopicDetailPresenter presenter);

        void showLoading();

        void hideLoading();

        void showTopicDetail(TopicDetailBean detailBean);

        void showLoadFailed();

        void appendTopicDetail(TopicDetailBean detailBean);

        void showLoadMoreFailed();

    }

    interface ITopicDetailPresenter {

        /**
         * A direction of "0" selects the first-page path (show, or show failure); any other value
         * selects append or load-more failure.
         */
        void loadTopicDetail(String uid, String direction, String isNew, String type, boolean refresh);

        void collectTopic(String pid);

        void cancelCollection(String pid);

        void playVideo(String fid);

        void praiseFeed(String id, String target);

        void cancelFeedPraise(String id, String target, String praiseId);

        void likeComment(String id, String isorigin);

        void likeCancelComment(String id, String isorigin);

        void uninterest(String fid);

        void chainsLike(String fid);

        void cancelChainsLike(String fid);

    }

}
