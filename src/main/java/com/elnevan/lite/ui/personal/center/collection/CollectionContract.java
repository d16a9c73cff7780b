/*
 * Declares the presenter and view pair for the collection list. The view exposes list display and
 * loading state. The presenter loads pages and likes or unlikes feeds, comments and articles. The
 * presenter registers with the view through setPresenter.
 */
package com.elnevan.lite.ui.personal.center.collection;

import com.elnevan.lite.bean.PublishBean;

public interface CollectionContract {

    interface ICollectionPresenter {
        /**
         * Every argument is a string. CollectionFragment sends pageSize "20", type "3" and the
         * page number in decimal, such as "0".
         */
        void loadFeedList(String userId, String pageSize, String page, String type);

        void likeFeed(String feed_id, String userId);
        void likeFeedFrom(String feed_id, String userId,String logindid);

        void requestFeed(String source);
        void likeComment(String feed_id,String comment_id);
        void unlikeComment(String feed_id,String comment_id);

        /**
         * 为文章点赞
         */
        void likeArticle(String feedId);

        /**
         * 取消文章点赞
         */
        void unlikeArticle(String feedId);
    }

    interface ICollectionView {
        void showFeedList(PublishBean publishBean);

        /**
         * The view keeps the presenter given here and uses it for every later request.
         */
        void setPresenter(ICollectionPresenter presenter);

        void showLoading();

        void hideLoading();

    }
}
