package com.elnevan.lite.ui.detail;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.CommentListBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.utils.StringUtils;

/**
 * Presenter of the detail page. The page calls the contract's methods under other names than
 * what they do; each method says what it does for its caller.
 */
public class DetailPresenter implements DetailContract.IDetailPresenter {
    private DetailContract.IDetailView view;
    private DetailModel model;

    public DetailPresenter(DetailContract.IDetailView view) {
        this.view = view;
        model = new DetailModel();
        view.setPresenter(this);
    }

    /**
     * Loads a page of the feed's comments: page "0" replaces the list, later pages are appended.
     */
    @Override
    public void likeReply(String feedId, final String page) {
        model.loadComments(feedId, page, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                if ("0".equals(page)) {
                    view.showComments((CommentListBean) bean.getData());
                } else {
                    view.appendComments((CommentListBean) bean.getData());
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                if ("0".equals(page)) {
                    view.showError(StringUtils.getString(R.string.network_error));
                } else {
                    view.refreshLikeState();
                }
            }
        });
    }

    /**
     * Likes the feed.
     */
    @Override
    public void loadComments(String feedId, String userId) {
        model.praiseFeed(feedId, userId, ignored());
    }

    /**
     * Cancels the like of the feed.
     */
    @Override
    public void replyComment(String feedId, String userId, String imei) {
        model.cancelFeedPraise(feedId, userId, imei, ignored());
    }

    /**
     * Likes a comment.
     */
    @Override
    public void reportComment(String feedId, String commentId) {
        model.likeComment(feedId, commentId, ignored());
    }

    /**
     * Cancels the like of a comment.
     */
    @Override
    public void attentionUser(String feedId, String commentId) {
        model.cancelLikeComment(feedId, commentId, ignored());
    }

    /**
     * Reports a comment.
     */
    @Override
    public void deleteComment(String feedId, String commentId) {
        model.reportComment(feedId, commentId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                view.onCommentReported();
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
            }
        });
    }

    /**
     * Deletes a comment; the page has already removed its row.
     */
    @Override
    public void cancelAttentionUser(String feedId, String commentId) {
        model.deleteComment(feedId, commentId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                view.onCommentDeleted();
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
            }
        });
    }

    /**
     * Reports the feed and shows the server's answer.
     */
    @Override
    public void reportFeed(String feedId, String userId, String reason) {
        model.reportFeed(feedId, userId, reason, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                view.showToast(bean.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                view.showToast(StringUtils.getString(R.string.network_error));
            }
        });
    }

    /**
     * The page shows the new follow state before the answer, so the answer is not used.
     */
    @Override
    public void follow(String userId) {
        model.follow(userId, ignored());
    }

    @Override
    public void unfollow(String userId) {
        model.unfollow(userId, ignored());
    }

    /**
     * Counts a play of the video.
     */
    @Override
    public void requestVideoDetail(String videoId) {
        model.playVideo(videoId, ignored());
    }

    private static OnLoadListener ignored() {
        return new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
            }
        };
    }
}
