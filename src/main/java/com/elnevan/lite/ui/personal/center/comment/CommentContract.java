package com.elnevan.lite.ui.personal.center.comment;

import com.elnevan.lite.bean.CommentMsgBean;

/**
 * MVP contract for the personal comments screen. The view receives its presenter through
 * setPresenter.
 */
public class CommentContract {

    interface ICommentView {

        void showComments(CommentMsgBean commentMsgBean);

        void setPresenter(ICommentPresenter presenter);

        void showSuccess();

        void showLoading();

        void showFailure();

        void hideLoading();
    }

    interface ICommentPresenter {

        void loadComments(String objId, String pageNum);

        void deleteComment(String contentId, String commentId, String userId);

        void likeComment(String contentId, String objType);

        void cancelLikeComment(String contentId, String objType);
    }
}
