package com.elnevan.lite.ui.detail;

import com.elnevan.lite.bean.CommentListBean;

/**
 * Pairs the detail screen's view and presenter; the view receives its presenter through
 * setPresenter.
 */
public class DetailContract {
    public interface IDetailView {
        void showLoading();

        void hideLoading();

        void showError(String msg);

        void showEmpty();

        void showToast(String msg);

        void showComments(CommentListBean listBean);

        void appendComments(CommentListBean listBean);

        /**
         * Takes no comment id, so the view is not told which comment went.
         */
        void onCommentDeleted();

        void onCommentReported();

        void refreshLikeState();

        void setPresenter(IDetailPresenter presenter);
    }

    public interface IDetailPresenter {
        void loadDetail(String id);

        /**
         * The page number travels as a String.
         */
        void loadComments(String id, String page);

        void addComment(String id, String content, String tag);

        void replyComment(String id, String commentId, String content);

        void deleteComment(String id, String commentId);

        void likeDetail(String id);

        void cancelLikeDetail(String id);

        void likeReply(String id, String commendId);

        void attentionUser(String id, String uid);

        void cancelAttentionUser(String id, String uid);

        void reportComment(String id, String cid);
    }
}
