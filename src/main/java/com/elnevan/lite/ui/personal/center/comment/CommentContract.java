/*
 * Defines the comment screen's view and presenter interfaces. The presenter loads pages of
 * comments, deletes them, and likes or unlikes them. Results come back through showComments,
 * onDeleteSuccess and the loading calls.
 */
package com.elnevan.lite.ui.personal.center.comment;

import com.elnevan.lite.bean.CommentMsgBean;

public class CommentContract {

    interface ICommentView {

        void showComments(CommentMsgBean commentMsgBean);

        void setPresenter(ICommentPresenter presenter);

        void onDeleteSuccess();

        void showLoading();

        void onRefresh();

        void hideLoading();
    }

    interface ICommentPresenter {

        void loadComments(String userId, String pageSize, String page);

        void deleteComment(String objId, String commentId);

        void likeComment(String contentId, String objType);

        void cancelLikeComment(String contentId, String objType);
    }
}
