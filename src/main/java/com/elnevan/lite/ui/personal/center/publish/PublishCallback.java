/*
 * Row actions that PublishAdapter sends to its handler; the comment actions carry ids, and isLiked
 * gives the new like state.
 */
package com.elnevan.lite.ui.personal.center.publish;

import com.elnevan.lite.bean.FeedListBean;

/**
 * Row actions raised by PublishAdapter and handled by PublishFragment.
 */
public interface PublishCallback {

    void onItemClick(FeedListBean feed);

    void onVideoClick(String videoId);

    void onPraise(FeedListBean feed);

    void onCancelPraise(FeedListBean feed);

    void onCommentClick(FeedListBean feed);

    void onShareClick(FeedListBean feed);

    void onDelete(FeedListBean feed);

    void onCommentPraise(String feedId, String commentId, Boolean isLiked);

    void onCommentVideoClick();
}
