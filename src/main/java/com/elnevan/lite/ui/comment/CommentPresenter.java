/*
 * Connects the comment detail view to CommentModel: each public method starts a model request and,
 * in the callback, updates the view. Loading a comment shows a spinner before the request and
 * hides it on either outcome, then passes the detail data on. Follow, unfollow and delete check
 * the body's code again, because the model accepts any successful body for those calls. Like and
 * unlike results reach no view method.
 */
package com.elnevan.lite.ui.comment;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.CommentDetailBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BasePresenter;

public class CommentPresenter extends BasePresenter<CommentContract.ICommentView>
        implements CommentContract.ICommentPresenter {

    /**
     * The model holds no fields of its own, so its requests may overlap freely.
     */
    private CommentModel model = new CommentModel();

    /**
     * 加载评论详情
     */
    @Override
    public void loadComment(String parentId, String commentId) {
        // Shown before the request so that both callbacks can hide it.
        getView().showLoading();
        model.loadComment(parentId, commentId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                // The response can arrive after the view has detached, and returning early keeps
                // the callback from touching a view that is gone.
                if (isViewDetached()) return;
                getView().hideLoading();
                // The cast holds because the model calls onSuccess only with this request's
                // Bean<CommentDetailBean> body.
                getView().showCommentDetail((CommentDetailBean) bean.getData());
            }

            @Override
            public void onFailure(Throwable e, int err) {
                if (isViewDetached()) return;

                getView().hideLoading();
                // This path covers both a rejected code and a network error, since the model
                // reports both the same way.
                getView().showLoadFailed();
            }
        });
    }

    /**
     * 赞同评论
     */
    @Override
    public void likeComment(String parentId, String commentId) {
        // Both callbacks are empty, so neither the outcome nor a failure reaches the view.
        model.likeComment(parentId, commentId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
            }

            @Override
            public void onFailure(Throwable e, int err) {
            }
        });
    }

    /**
     * 取消赞同评论
     */
    @Override
    public void cancelLikeComment(String parentId, String commentId) {
        model.cancelLikeComment(parentId, commentId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
            }

            @Override
            public void onFailure(Throwable e, int err) {
            }
        });
    }

    /**
     * 关注用户
     */
    @Override
    public void attentionUser(String uid) {
        model.attentionUser(uid, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                if (isViewDetached()) return;
                // The model passes on any 2xx body here, so code 1 is checked again, and other
                // codes are dropped without notice.
                if (bean != null && bean.getCode() == 1) {
                    getView().onAttentionSuccess();
                }
            }

            @Override
            public void onFailure(Throwable e, int err) {
            }
        });
    }

    /**
     * 取消关注用户
     */
    @Override
    public void cancelAttentionUser(String uid) {
        model.cancelAttentionUser(uid, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                if (isViewDetached()) return;
                // Same code 1 check as attentionUser.
                if (bean != null && bean.getCode() == 1) {
                    getView().onCancelAttentionSuccess();
                }
            }

            @Override
            public void onFailure(Throwable e, int err) {
            }
        });
    }

    /**
     * 删除评论
     */
    @Override
    public void deleteComment(final String parentId, final String commentId) {
        model.deleteComment(parentId, commentId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                // Here the code is checked before the detach test, and a failure of either one
                // drops the result.
                if (bean != null && bean.getCode() == 1) {
                    if (isViewDetached()) return;
                    // commentId is captured from the method parameter, which tells the view which
                    // comment to remove.
                    getView().onCommentDeleted(commentId);
                }
            }

            @Override
            public void onFailure(Throwable e, int err) {
            }
        });
    }

    /**
     * 举报评论
     */
    @Override
    public void reportComment(String parentId, String commentId) {
        model.reportComment(parentId, commentId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                // The model has already required code 1 before calling onSuccess, so the check is
                // not repeated here.
                getView().onReportSuccess();
            }

            @Override
            public void onFailure(Throwable e, int err) {
            }
        });
    }
}
