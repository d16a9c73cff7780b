/*
 * Declares the paired view and presenter interfaces for a comment thread: presenter requests are
 * keyed by feed id and comment id, or by user id for follows, and the view's methods receive the
 * loading state, the loaded detail and the outcomes of those requests.
 */
package com.elnevan.lite.ui.comment;

import com.elnevan.lite.bean.CommentDetailBean;

/**
 * View and presenter of a comment thread (CommentDetailActivity and CommentDetailFragment).
 */
public interface CommentContract {
    interface ICommentView {
        void showLoading();

        void hideLoading();

        void showCommentDetail(CommentDetailBean commentDetail);

        void showLoadFailed();

        void onAttentionSuccess();

        void onCancelAttentionSuccess();

        /**
         * The only view callback that carries an identifier: the id of the removed comment.
         */
        void onCommentDeleted(String commentId);

        void onReportSuccess();
    }

    interface ICommentPresenter {
        void loadComment(String feedId, String commentId);

        void likeComment(String feedId, String commentId);

        void cancelLikeComment(String feedId, String commentId);

        void deleteComment(String feedId, String commentId);

        void reportComment(String feedId, String commentId);

        void attentionUser(String userId);

        void cancelAttentionUser(String userId);
    }
}
