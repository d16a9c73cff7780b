/*
 * Declares the pair of interfaces through which a detail screen and its presenter talk to each
 * other. The view side exposes loading, error, empty and toast states, plus updates to the comment
 * list. The presenter side takes string ids for loading comments, liking, following, reporting and
 * requesting a video. setPresenter lets the view receive its presenter.
 */
package com.elnevan.lite.ui.detail;

import com.elnevan.lite.bean.CommentListBean;

public class DetailContract {
    public interface IDetailView {
        void showLoading();

        void hideLoading();

        void showError(String msg);

        void showEmpty();

        void showToast(String msg);

        void showComments(CommentListBean listBean);

        void appendComments(CommentListBean listBean);

        void onCommentDeleted();

        void onCommentReported();

        void refreshLikeState();

        void setPresenter(IDetailPresenter presenter);
    }

    public interface IDetailPresenter {
        /**
         * The page is passed as a String, like every id in this interface.
         */
        void loadComments(String id, String page);

        void deleteComment(String id, String commentId);

        void likeDetail(String id);

        void cancelLikeDetail(String id);

        void likeReply(String id, String commendId);

        void cancelLikeReply(String id, String commendId);

        void attentionUser(String id, String uid);

        void cancelAttentionUser(String id, String uid);

        void reportComment(String id, String cid);

        void reportFeed(String id, String userId, String reason);

        void requestVideoDetail(String videoId);
    }
}
