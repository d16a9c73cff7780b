package com.elnevan.lite.impl;

import com.elnevan.lite.bean.FeedListBean;

/**
 * What the feed list reports to its host: taps on a post and on its buttons.
 */
public interface FeedCallBack {
    void onFeedClick(FeedListBean feed);

    void onFeedPraise(FeedListBean feed);

    void onFeedComment(FeedListBean feed);

    void onKeepPlayer();

    void onUserBlock(String uid);

    void onFeedShare(FeedListBean feed);

    void onCommentPraise(String feedId, String commentId, Boolean isUp);

    void onTitleRefresh();

    void onFeedDislike(FeedListBean feed);

    void onFeedPraiseToggle(FeedListBean feed, boolean isPraise);

    void onUserFollow(String uid);

    void onUserUnfollow(String uid);

    void onFeedReport(String feedId);
}
