/*
 * Actions raised from the praise list's rows. PraiseFragment hands itself to PraiseAdapter through
 * setCallback and answers each action by tracking, navigating or calling the presenter.
 */
package com.elnevan.lite.ui.personal.center.Praise;

import com.elnevan.lite.bean.FeedListBean;

public interface PraiseCallback {
    
    void onFeedClick(FeedListBean feedListBean);
    
    void onPraiseClick(FeedListBean feedListBean);
    
    void onCommentClick(FeedListBean feedListBean);
    
    void onShareClick(FeedListBean feedListBean);
    
    void onCommentPraiseClick(String feedId, String commentId, Boolean isLiked);
    
    void onFeedAction(FeedListBean feedListBean);
    
    void onFeedsRequested(String categories);

    void onInteractionStart();
    
}
