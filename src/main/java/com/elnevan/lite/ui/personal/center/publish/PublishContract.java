package com.elnevan.lite.ui.personal.center.publish;

import com.elnevan.lite.bean.PublishBean;

/**
 * Contract between the list of a user's own posts and its presenter.
 */
public interface PublishContract {

    interface IPublishPresenter {
        /** Loads one page of the user's posts: (userId, pageSize, page, type). */
        void publish(String userId, String pageSize, String page, String type);

        /** Likes a post as the given user. */
        void updateState(String feedId, String userId);

        void deletePublish(String feedId);

        /** Counts one play of a video. */
        void cancel(String videoId);

        /** Takes back the like of a post. */
        void reportPublish(String feedId, String userId, String imei);

        /** Likes a comment shown under a post. */
        void likePublish(String feedId, String commentId);

        /** Takes back the like of a comment shown under a post. */
        void collectPublish(String feedId, String commentId);

        /** Likes a chains post. */
        void unlikePublish(String feedId);

        /** Takes back the like of a chains post. */
        void uncollectPublish(String feedId);
    }

    interface IPublishView {
        void setPresenter(IPublishPresenter presenter);

        void showLoading();

        void hideLoading();

        void onPublishSuccess(PublishBean publishBean);

        void onDeleteSuccess();
    }
}
