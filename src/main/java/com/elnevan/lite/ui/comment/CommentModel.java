/*
 * Wraps the comment and follow endpoints as asynchronous Retrofit calls and turns each outcome
 * into one OnLoadListener callback: onSuccess with the response body, or onFailure with error code
 * 600. Each method enqueues its request and returns at once, so results arrive later through the
 * listener. The comment methods that load, like, unlike and report require the body's code to
 * equal 1. Follow, unfollow and delete accept any successful body and leave the code check to the
 * caller. A null listener is allowed, and the outcome is then dropped.
 */
package com.elnevan.lite.ui.comment;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.CommentDetailBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * apiService has no declaration in this class, so it is the constant inherited from the BaseModel
 * interface and is shared by every model that implements it.
 */
public class CommentModel implements BaseModel {

    /**
     * 加载评论详情
     */
    void loadComment(String parentId, String commentId, OnLoadListener listener) {
        // The request is enqueued rather than executed, so this method returns before either
        // callback fires.
        apiService.getComment(parentId, commentId).enqueue(new Callback<Bean<CommentDetailBean>>() {
            @Override
            public void onResponse(Call<Bean<CommentDetailBean>> call, Response<Bean<CommentDetailBean>> response) {
                // The body null check comes before getCode so that an empty body cannot throw a
                // NullPointerException; a 200 response whose body has code 0 still goes to
                // onFailure.
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    // A rejected response is reported with a null throwable and the same 600 code
                    // as a transport error, so the listener cannot tell the two apart.
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean<CommentDetailBean>> call, Throwable t) {
                // The Throwable is discarded and 600 is reused, matching the rejected-response
                // path above.
                if (listener != null) listener.onFailure(null, 600);
            }
        });
    }

    /**
     * 赞同评论
     */
    void likeComment(String parentId, String commentId, OnLoadListener listener) {
        apiService.likeComment(parentId, commentId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // Same rule as loadComment: a 2xx body whose code is anything other than 1 counts
                // as a failure.
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) listener.onFailure(null, 600);
            }
        });
    }

    /**
     * 取消赞同评论
     */
    void cancelLikeComment(String parentId, String commentId, OnLoadListener listener) {
        // Unliking uses its own endpoint but the same success and failure rules as likeComment.
        apiService.likeCancelComment(parentId, commentId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) listener.onFailure(null, 600);
            }
        });
    }

    /**
     * 关注用户
     */
    public void attentionUser(String uid, OnLoadListener listener) {
        apiService.attention(uid).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // Unlike the comment calls, the code value is not checked here, so a body with
                // code 0 still reaches onSuccess.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    // A non-2xx status or empty body is reported through onFailure instead.
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                // The transport Throwable is passed on here, whereas the comment methods pass
                // null.
                if (listener != null) listener.onFailure(t, 600);
            }
        });
    }

    /**
     * 取消关注
     */
    public void cancelAttentionUser(String uid, OnLoadListener listener) {
        apiService.cancelAttention(uid).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // Any 2xx body counts as success, whatever its code.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                // As in attentionUser, the Throwable is forwarded to the listener.
                if (listener != null) listener.onFailure(t, 600);
            }
        });
    }

    /**
     * 删除评论
     */
    public void deleteComment(String parentId, String commentId, OnLoadListener listener) {
        apiService.deleteComment(parentId, commentId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // As in attentionUser, any 2xx body counts as success and error statuses are
                // reported through onFailure.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                // The Throwable is forwarded here as well.
                if (listener != null) listener.onFailure(t, 600);
            }
        });
    }

    /**
     * 举报评论
     */
    void reportComment(String parentId, String commentId, OnLoadListener listener) {
        apiService.reportComment(parentId, commentId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // Same rule as loadComment: only code 1 reaches onSuccess.
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                // Report failures pass a null throwable, like the other comment calls.
                if (listener != null) listener.onFailure(null, 600);
            }
        });
    }
}
