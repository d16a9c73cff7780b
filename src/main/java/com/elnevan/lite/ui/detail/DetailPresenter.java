package com.elnevan.lite.ui.detail;

import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.CommentListBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;

/**
 * Presenter of the detail page: the post's comment pages, its like, the comments' likes, reports
 * and deletion, the author's follow, the post's report and the video's play count.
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
     * Page "0" replaces the list, later pages are appended; a later page that fails puts the
     * list's load-more into its failed state (the view's refreshLikeState).
     */
    @Override
    public void loadComments(String feedId, final String page) {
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
     * The page shows the like before the answer, so the answer is not used.
     */
    @Override
    public void likeDetail(String feedId) {
        model.praiseFeed(feedId, Preferences.getUserId(), ignored());
    }

    @Override
    public void cancelLikeDetail(String feedId) {
        model.cancelFeedPraise(feedId, Preferences.getUserId(), GlobalParams.imei, ignored());
    }

    @Override
    public void likeReply(String feedId, String commentId) {
        model.likeComment(feedId, commentId, ignored());
    }

    @Override
    public void cancelLikeReply(String feedId, String commentId) {
        model.cancelLikeComment(feedId, commentId, ignored());
    }

    @Override
    public void reportComment(String feedId, String commentId) {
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
     * The page has already removed the comment's row.
     */
    @Override
    public void deleteComment(final String feedId, String commentId) {
        model.deleteComment(feedId, commentId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                view.onCommentDeleted();
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                view.showToast(StringUtils.getString(R.string.network_error));
                DetailPresenter.this.loadComments(feedId, "0");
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
    public void attentionUser(String feedId, String userId) {
        model.follow(userId, ignored());
    }

    @Override
    public void cancelAttentionUser(String feedId, String userId) {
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
