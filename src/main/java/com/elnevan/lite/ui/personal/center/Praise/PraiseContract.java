/*
 * Pairs the praise list's presenter with its view. The view receives its presenter through
 * setPresenter and then asks it for pages of feeds. The presenter answers through showFeedList,
 * and the view exposes showLoading and hideLoading for its loading indicator.
 */
package com.elnevan.lite.ui.personal.center.Praise;

import com.elnevan.lite.bean.PublishBean;

public interface PraiseContract {
    
    interface IPraisePresenter {
        
        /**
         * All paging values travel as strings. PraiseFragment sends a page size of "20" and
         * categories "2".
         */
        void loadFeedList(String targetUserId, String pageSize, String page, String categories);
        
        void requestFeed(String category);

        void likeFeed(String feedId, String targetUserId);

        void likeFeedFrom(String feedId, String targetUserId, String mDeviceId);

        void likeArticle(String feedId);

        void unlikeArticle(String feedId);
        
        void likeComment(String feedId, String commentId);
        
        void unlikeComment(String feedId, String commentId);
        
    }
    
    interface IPraiseView {
        
        void showFeedList(PublishBean publishBean);
        
        void setPresenter(IPraisePresenter praisePresenter);

        void showLoading();

        void hideLoading();
        
    }
}
