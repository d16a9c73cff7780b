/*
 * Runs the network calls for the personal comment list, deleting a comment, and liking or unliking
 * one. Each method enqueues a Retrofit call on apiService, which comes from BaseModel, and turns
 * the asynchronous callback into OnLoadListener onSuccess or onFailure. The rules differ between
 * calls. Listing reports any non-2xx or empty response as a failure. Like and unlike also require
 * a body code of 1 and pass a null throwable. Delete stays silent on unsuccessful HTTP responses.
 * Every failure carries the fixed code 600, and a null listener is skipped on every path.
 */
package com.elnevan.lite.ui.personal.center.comment;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.CommentMsgBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentModel implements BaseModel {
    /**
     * Arguments go to the request as strings unchanged; success needs a 2xx status and a body, and
     * the body code is left for the caller to check.
     */
    public void loadComments(String userId, String pageSize, String page, final OnLoadListener listener) {
        Call<Bean<CommentMsgBean>> call = apiService.getPersonalCommment(userId, pageSize, page);
        call.enqueue(new Callback<Bean<CommentMsgBean>>() {
            @Override
            public void onResponse(Call<Bean<CommentMsgBean>> call, Response<Bean<CommentMsgBean>> response) {
                // A non-successful response or an empty body is reported as a failure.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else if (listener != null) {
                    // The throwable wraps the HTTP status message, so a failed status and a
                    // transport error reach the listener the same way.
                    listener.onFailure(new Throwable(response.message()), 600);
                }
            }

            @Override
            public void onFailure(Call<Bean<CommentMsgBean>> call, Throwable t) {
                if (listener != null)
                    listener.onFailure(t, 600);
            }
        });
    }

    /**
     * With no else branch, a non-2xx status or an empty body never reaches the listener; only
     * transport errors are reported.
     */
    public void deleteComment(String objId, String commentId, final OnLoadListener listener) {
        Call<Bean> call = apiService.deleteComment(objId, commentId);
        call.enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null)
                    listener.onFailure(t, 600);
            }
        });
    }

    /**
     * Success also needs a body code of 1; both failure paths pass a null throwable, so a listener
     * must not read it.
     */
    void likeComment(String objId, String commentId, final OnLoadListener listener) {
        Call<Bean> call = apiService.likeComment(objId, commentId);
        call.enqueue(new Callback<Bean>() {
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
                if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }
        });
    }

    /**
     * Same rules as likeComment, against the cancel endpoint.
     */
    void cancelLikeComment(String objId, String commentId, final OnLoadListener listener) {
        Call<Bean> call = apiService.likeCancelComment(objId, commentId);
        call.enqueue(new Callback<Bean>() {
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
                if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }
        });
    }

    /**
     * Applies deleteComment's rule: only a 2xx response with a body or a transport error is
     * reported, and only once the listener field has been assigned.
     */
    static class DeleteRuleCallback implements Callback<Bean> {
        OnLoadListener listener;

        @Override
        public void onResponse(Call<Bean> call, Response<Bean> response) {
            if (listener != null && response.body() != null && response.isSuccessful()) {
                listener.onSuccess(response.body());
            }
        }

        @Override
        public void onFailure(Call<Bean> call, Throwable t) {
            if (listener != null)
                listener.onFailure(t, 600);
        }
    }

    /**
     * Handles responses the same way as DeleteRuleCallback.
     */
    static class OptionalListenerCallback implements Callback<Bean> {
        OnLoadListener listener;

        @Override
        public void onResponse(Call<Bean> call, Response<Bean> response) {
            if (listener != null && response.body() != null && response.isSuccessful()) {
                listener.onSuccess(response.body());
            }
        }

        @Override
        public void onFailure(Call<Bean> call, Throwable t) {
            if (listener != null)
                listener.onFailure(t, 600);
        }
    }
}
