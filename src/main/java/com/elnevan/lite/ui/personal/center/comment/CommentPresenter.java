/*
 * Connects the comment view to CommentModel. The constructor hands itself to the view through
 * setPresenter, so creating it is enough to wire both sides. loadComments shows the loading
 * indicator, hides it on either outcome, and passes the data on only when the body code is 1.
 * Delete tells the view only on code 1, while like and unlike results are not acted on.
 */
package com.elnevan.lite.ui.personal.center.comment;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.CommentMsgBean;
import com.elnevan.lite.impl.OnLoadListener;

public class CommentPresenter implements CommentContract.ICommentPresenter {
    CommentContract.ICommentView view;
    private CommentModel model;

    /**
     * The view holds this presenter as soon as construction ends; the fragment creates a new one
     * for each first load.
     */
    public CommentPresenter(CommentContract.ICommentView view) {
        this.view = view;
        model = new CommentModel();
        this.view.setPresenter(this);
    }

    @Override
    public void loadComments(String userId, String pageSize, String page) {
        view.showLoading();
        model.loadComments(userId, pageSize, page, new OnLoadListener() {
            @Override
            public void onSuccess(Bean data) {
                view.hideLoading();
                // Any other code hides the loading indicator but leaves the list and the empty
                // view unchanged.
                if (data != null && data.getCode() == 1) {
                    // The cast relies on the model having requested Bean<CommentMsgBean>.
                    view.showComments((CommentMsgBean) data.getData());
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode) {
                view.hideLoading();
            }
        });
    }

    @Override
    public void deleteComment(String objId, String commentId) {
        // Failures are ignored, so any local change made by the view before the call stays in
        // place.
        model.deleteComment(objId, commentId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean data) {
                if (data != null && data.getCode() == 1) {
                    view.onDeleteSuccess();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorCode) {

            }
        });
    }

    @Override
    public void likeComment(String objid, String comment_id) {
        // Neither outcome reaches the view.
        model.likeComment(objid, comment_id, new OnLoadListener() {
            @Override
            public void onSuccess(Bean data) {

            }

            @Override
            public void onFailure(Throwable t, int errorCode) {

            }
        });
    }

    @Override
    public void cancelLikeComment(String objid, String comment_id) {
        model.cancelLikeComment(objid, comment_id, new OnLoadListener() {
            @Override
            public void onSuccess(Bean data) {

            }

            @Override
            public void onFailure(Throwable t, int errorCode) {

            }
        });
    }

    /**
     * Reads the response code without acting on it and ignores failures.
     */
    static class CodeReadingListener implements OnLoadListener {
        @Override
        public void onSuccess(Bean data) {
            if (data != null) {
                data.getCode();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorCode) {

        }
    }

    /**
     * The presenter field must be set before a code-1 response arrives, because onSuccess calls
     * through it to the view's onRefresh.
     */
    static class RefreshOnSuccessListener implements OnLoadListener {
        CommentPresenter presenter;
        @Override
        public void onSuccess(Bean data) {
            if (data != null && data.getCode() == 1) {
                presenter.view.onRefresh();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorCode) {

        }
    }
}
